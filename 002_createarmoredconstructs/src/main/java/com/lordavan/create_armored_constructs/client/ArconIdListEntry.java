/*
 * Config-screen row for a list-of-strings setting. The row shows an edit button with the entry
 * count and a reset button. The edit button opens ArconIdListScreen, which validates the text
 * against the spec and writes the result back through setValue. The constructor builds the tooltip
 * from the spec's comment and metadata. tick and every write call onValueChange, so the label and
 * the enabled state of both buttons follow the stored value and the player's permissions.
 */
package com.lordavan.create_armored_constructs.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.config.ui.ConfigAnnotations;
import net.createmod.catnip.config.ui.ConfigHelper;
import net.createmod.catnip.config.ui.ConfigScreen;
import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.data.Pair;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.catnip.lang.FontHelper;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ArconIdListEntry extends ConfigScreenList.LabeledEntry {
    private final ModConfigSpec.ConfigValue<List<String>> value;
    private final ModConfigSpec.ValueSpec spec;
    private final ModConfig.Type type;
    private final Button edit;
    private final BoxWidget reset;
    /**
     * Set from outside through setEditable. Every write and button state also needs canEdit to
     * hold.
     */
    private boolean editable = true;

    public String configPath() {
        return this.path;
    }

    public ArconIdListEntry(final String label,
                            final ModConfigSpec.ConfigValue<List<String>> value,
                            final ModConfigSpec.ValueSpec spec,
                            final ModConfig.Type type) {
        super(label);
        this.value = value;
        this.spec = spec;
        this.type = type;
        // A dotted path such as "a.b". ConfigHelper uses it to read and write the value, and it
        // forms the id shown in the tooltip and copied by ctrl-click.
        this.path = String.join(".", value.getPath());

        final String comment = ArconConfigPresentation.comment(spec, spec.getComment());
        // A null comment gives an empty line list. readMetadataFromComment gets a mutable copy,
        // and the lines left in it are then shown in the tooltip.
        final List<String> lines = new ArrayList<>(Arrays.asList(comment == null ? new String[0] : comment.split("\n")));
        final Pair<String, Map<String, String>> metadata = ConfigHelper.readMetadataFromComment(lines);
        if (metadata.getFirst() != null) {
            this.unit = metadata.getFirst();
        }
        if (metadata.getSecond() != null) {
            this.annotations.putAll(metadata.getSecond());
        }

        this.labelTooltip.add(Component.literal(label));
        // Lines starting with "Range" are skipped. A line that is just "." becomes a blank tooltip
        // line.
        lines.stream()
            .filter(line -> !line.startsWith("Range"))
            .forEach(line -> this.labelTooltip.addAll(FontHelper.cutTextComponent(
                Component.literal(line.equals(".") ? " " : line), FontHelper.Palette.ALL_GRAY)
            ));
        if (this.annotations.containsKey(ConfigAnnotations.RequiresRelog.TRUE.getName())) {
            this.labelTooltip.addAll(FontHelper.cutTextComponent(
                Component.translatable("catnip.ui.value_entry.relog_required"), FontHelper.Palette.GRAY_AND_GOLD
            ));
        }
        if (this.annotations.containsKey(ConfigAnnotations.RequiresRestart.CLIENT.getName())) {
            this.labelTooltip.addAll(FontHelper.cutTextComponent(
                Component.translatable("catnip.ui.value_entry.restart_required"), FontHelper.Palette.GRAY_AND_RED
            ));
        }
        // The full id, mod id plus config type extension plus path, is the same string that
        // ctrl-click copies.
        this.labelTooltip.add(Component.literal(ConfigScreen.modID + ":" + type.extension() + "." + this.path));

        // The editor gets the current value, spec::test as its validator and setValue as its apply
        // step. Changes pass the same editable and permission checks as the other writes.
        this.edit = Button.builder(Component.translatable("arcon.config.list.edit", this.getValue().size()), button -> {
            final Minecraft mc = Minecraft.getInstance();
            mc.setScreen(new ArconIdListScreen(mc.screen, label, this.getValue(), spec::test, this::setValue));
        }).bounds(0, 0, 85, 20).build();
        this.listeners.add(this.edit);

        this.reset = new BoxWidget(0, 0, 16, 16)
            .showingElement(PonderGuiTextures.ICON_CONFIG_RESET.asStencil())
            .withCallback(() -> {
                // The cast assumes the spec default is a list of strings, as the value's type
                // says.
                final List<String> defaults = (List<String>) this.spec.getDefault();
                this.setValue(defaults);
            });
        this.reset.getToolTip().add(Component.translatable("catnip.ui.reset_all_button"));
        this.listeners.add(this.reset);
        // Sets the initial label count and button states before the first tick.
        this.onValueChange();
    }

    /**
     * A true argument is kept only when canEdit also holds, so a server config that the player may
     * not change stays read-only.
     */
    protected void setEditable(final boolean b) {
        this.editable = b && this.canEdit();
        this.onValueChange();
    }

    /**
     * Client, common and startup configs are always editable. Server configs are editable only in
     * singleplayer or for a player with permission level 2.
     */
    private boolean canEdit() {
        final Minecraft mc = Minecraft.getInstance();
        return this.type != ModConfig.Type.SERVER ||
            mc.hasSingleplayerServer() ||
            (mc.player != null && mc.player.hasPermissions(2));
    }

    /**
     * Refreshing every tick picks up value changes made elsewhere and permission changes, such as
     * joining a server.
     */
    @Override
    public void tick() {
        super.tick();
        this.reset.tick();
        this.onValueChange();
    }

    public List<String> getValue() {
        return ConfigHelper.getValue(this.path, this.value);
    }

    public void setValue(final List<String> entry) {
        if (!this.editable || !this.canEdit()) {
            return;
        }
        // List.copyOf stores an unmodifiable copy, so later edits to the caller's list do not
        // reach the config. It rejects null elements.
        ConfigHelper.setValue(this.path, this.value, List.copyOf(entry), this.annotations);
        this.onValueChange();
    }

    public void onValueChange() {
        this.onValueChange(this.getValue());
    }

    /**
     * The null checks let this run before both widgets are assigned. Reset is enabled only when
     * editing is allowed and the value differs from the spec default.
     */
    public void onValueChange(final List<String> entry) {
        if (this.edit != null) {
            this.edit.setMessage(Component.translatable("arcon.config.list.edit", entry.size()));
        }
        if (this.edit != null) {
            this.edit.active = this.editable && this.canEdit();
        }
        if (this.reset != null) {
            this.reset.active = this.editable && this.canEdit() && !this.spec.getDefault().equals(entry);
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        final Minecraft mc = Minecraft.getInstance();
        // Ctrl plus left click, if the widgets did not take the click, copies the full config id
        // to the clipboard and adds the "highlight" annotation.
        if (button == 0 && InputConstants.isKeyDown(mc.getWindow().getWindow(), InputConstants.KEY_LCONTROL)) {
            this.annotations.put("highlight", ":)");
            mc.keyboardHandler.setClipboard(ConfigScreen.modID + ":" + this.type.extension() + "." + this.path);
            return true;
        }
        return false;
    }

    @Override
    public void render(final GuiGraphics graphics,
                       final int index,
                       final int y,
                       final int x,
                       final int width,
                       final int height,
                       final int mouseX,
                       final int mouseY,
                       final boolean hovered,
                       final float partialTick) {
        super.render(graphics, index, y, x, width, height, mouseX, mouseY, hovered, partialTick);
        // Buttons are right-aligned in the row. For x = 10 and width = 300, edit spans 195 to 280
        // and reset starts at 288.
        this.edit.setX(x + width - 85 - 30);
        this.edit.setY(y + 8);
        this.edit.render(graphics, mouseX, mouseY, partialTick);
        this.reset.setX(x + width - 16 - 6);
        this.reset.setY(y + 10);
        this.reset.render(graphics, mouseX, mouseY, partialTick);
    }
}
