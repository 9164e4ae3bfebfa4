/*
 * Full-screen text editor for one string-list setting, with one entry per line. The constructor
 * joins the current list with newlines into the draft. Every edit reparses the draft with
 * ConfigIdListCodec and runs the caller's validator, which enables or disables Done. Done applies
 * the parsed list through the callback and returns to the parent screen. Cancel returns without
 * applying.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.config.ConfigIdListCodec;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ArconIdListScreen extends Screen {
    private final Screen parent;
    private final Consumer<List<String>> apply;
    private final Predicate<List<String>> validator;
    private String draft;
    private MultiLineEditBox editor;
    private Button done;
    private boolean valid;

    public ArconIdListScreen(final Screen parent,
                             final String title,
                             final List<String> value,
                             final Predicate<List<String>> validator,
                             final Consumer<List<String>> apply) {
        super(Component.literal(title));
        this.parent = parent;
        this.validator = validator;
        this.apply = apply;
        // The draft is kept separately from the widget so the text can be reloaded when init runs
        // again.
        this.draft = String.join("\n", value);
    }

    @Override
    protected void init() {
        // The width is capped at 440 with a 20 px margin per side. For a screen 400 wide, w = 360
        // and the box starts at x = 20. The height leaves 130 px for the header and buttons, with
        // a minimum of 40.
        final int w = Math.min(440, this.width - 40);
        this.editor = new MultiLineEditBox(
            this.font,
            (this.width - w) / 2,
            55,
            w,
            Math.max(40, this.height - 130),
            Component.translatable("arcon.config.list.hint"),
            this.title
        );
        // The limit is raised to the draft's length so a stored value longer than 32767 characters
        // is not cut when it is loaded.
        this.editor.setCharacterLimit(Math.max(32767, this.draft.length()));
        this.editor.setValue(this.draft);
        this.addRenderableWidget(this.editor);

        this.done = this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> {
            // Parses and validates again at click time, so an invalid list is never passed to
            // apply.
            final List<String> entries = ConfigIdListCodec.fromLines(this.editor.getValue());
            if (!this.validator.test(entries)) {
                return;
            }
            this.apply.accept(entries);
            this.onClose();
        }).bounds(this.width / 2 - 155, this.height - 35, 150, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> this.onClose())
            .bounds(this.width / 2 + 5, this.height - 35, 150, 20).build());

        // The listener is added only after setValue and after Done exists, because validateDraft
        // writes done.active.
        this.editor.setValueListener(text -> {
            this.draft = text;
            this.validateDraft();
        });
        this.validateDraft();
        this.setInitialFocus(this.editor);
    }

    /**
     * encode is called only to check that the list can be encoded; its result is dropped. Any
     * RuntimeException while parsing, encoding or validating marks the draft invalid.
     */
    private void validateDraft() {
        try {
            final List<String> entries = ConfigIdListCodec.fromLines(this.draft);
            ConfigIdListCodec.encode(entries);
            this.valid = this.validator.test(entries);
        } catch (final RuntimeException ignored) {
            this.valid = false;
        }
        this.done.active = this.valid;
    }

    @Override
    public void onClose() {
        // Goes back to the config screen that opened this one instead of closing all screens.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 15, 0xFFFFFF);
        final int w = Math.min(440, this.width - 40);
        graphics.drawWordWrap(
            this.font,
            Component.translatable("arcon.config.list.instructions"),
            (this.width - w) / 2,
            30,
            w,
            0xAAAAAA
        );
        // The warning sits 30 px above the button row at height - 35.
        if (!this.valid) {
            graphics.drawCenteredString(
                this.font,
                Component.translatable("arcon.config.list.invalid"),
                this.width / 2,
                this.height - 65,
                0xFF7777
            );
        }
    }
}
