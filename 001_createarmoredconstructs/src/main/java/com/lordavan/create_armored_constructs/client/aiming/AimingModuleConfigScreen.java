/*
 * Renders a two-page configuration screen for an aiming module located at a block position and
 * sends the edited settings to the server. The constructor merges the caller's binds over
 * AimingBinds defaults, and init builds the sprite and icon buttons whose callbacks change the
 * shared binds, pattern, listeningId and customizing fields. On the base page, clicking one of six
 * slot rectangles sets listeningId, and the next mouse click or key press stores an input name for
 * that slot. The customize page hides the bind slots and shows arrows that step through
 * CrosshairPattern values. Confirm sends the block position, a copy of the binds and the pattern
 * id in an UpdateAimingBindsPayload, then closes the screen.
 */
package com.lordavan.create_armored_constructs.client.aiming;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingBinds;
import com.lordavan.create_armored_constructs.block.CrosshairPattern;
import com.lordavan.create_armored_constructs.network.UpdateAimingBindsPayload;
import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.catnip.gui.element.GuiGameElement;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration screen for the aiming module. The background is drawn at 9/8 of
 * its source size; the screen edits six key binds and, on a second page, the
 * crosshair pattern.
 */
public class AimingModuleConfigScreen extends AbstractSimiScreen {

    /**
     * One atlas supplies both page backgrounds, the pattern preview regions and every button
     * sprite, so all blits from it pass TEX_SIZE as the texture dimensions.
     */
    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath(
            "arcon", "textures/gui/aiming_module_config.png");

    // Source asset dimensions (texture pixels in aiming_module_config.png).
    private static final int SRC_W = 254;
    private static final int SRC_H = 158;
    // Renders at 9/8 of source size.
    private static final int SCALE_NUM = 9;
    private static final int SCALE_DEN = 8;
    /**
     * Integer division truncates here: 254*9 = 2286, and 2286/8 = 285.75 becomes 285, so the
     * window is a fraction of a pixel smaller than an exact 9/8 scale.
     */
    private static final int W = SRC_W * SCALE_NUM / SCALE_DEN;       // 285
    private static final int H = SRC_H * SCALE_NUM / SCALE_DEN;       // 177
    // The PNG is a 512x512 atlas; regions are addressed by explicit UVs.
    private static final int TEX_SIZE = 512;

    // Customize-page background sits directly below the base page.
    private static final int SECONDARY_U = 0;
    /**
     * The customize page starts at v = SRC_H (158), so its 254x158 region sits directly under the
     * base page's region with no gap.
     */
    private static final int SECONDARY_V = 158;

    /**
     * Multiplies before dividing, so small values keep their precision before truncation:
     * scale(27) = 243/8 = 30, scale(44) = 396/8 = 49 and scale(18) = 162/8 = 20.
     */
    private static int scale(int v) { return v * SCALE_NUM / SCALE_DEN; }

    // ===== Sprite atlas layout (all u/v are on the 512-atlas) =====

    // Sprites are 18x18 at v=317; normal at u=0..54, hovered at u=72..126.
    private static final int SPRITE_W = 18, SPRITE_H = 18;
    /**
     * Every sprite shares this row and differs only in u, so a hovered sprite sits 72 pixels to
     * the right of its normal one.
     */
    private static final int SPRITE_V = 317;
    private static final int SPRITE_U_LEFT      = 0;
    private static final int SPRITE_U_RIGHT     = 18;
    private static final int SPRITE_U_CUSTOMIZE = 36;
    private static final int SPRITE_U_BACK      = 54;
    private static final int SPRITE_U_LEFT_H    = 72;
    private static final int SPRITE_U_RIGHT_H   = 90;
    private static final int SPRITE_U_CUSTOMIZE_H = 108;
    private static final int SPRITE_U_BACK_H    = 126;

    // ===== Bounding rects on screen, offset-from-guiLeft/guiTop =====
    private record BindRect(String id, int x1, int y1, int x2, int y2) {
        /**
         * The centre is the midpoint plus one. For button_03, x1 = 30 and x2 = 49, so cx = 79/2 +
         * 1 = 40.
         */
        int cx() { return (x1 + x2) / 2 + 1; }
        int cy() { return (y1 + y2) / 2 + 1; }
        /**
         * Both edges are inclusive, and the coordinates must already be relative to guiLeft and
         * guiTop.
         */
        boolean contains(int rx, int ry) { return rx >= x1 && rx <= x2 && ry >= y1 && ry <= y2; }
    }

    // Bind slots in source pixels, scaled to screen; left column 03-05, right column 00-02.
    private static final BindRect[] BUTTONS = new BindRect[]{
            new BindRect("button_03", scale(27), scale(39), scale(44), scale(55)),
            new BindRect("button_04", scale(27), scale(58), scale(44), scale(74)),
            new BindRect("button_05", scale(27), scale(77), scale(44), scale(93)),
            new BindRect("button_00", scale(202), scale(39), scale(219), scale(55)),
            new BindRect("button_01", scale(202), scale(58), scale(219), scale(74)),
            new BindRect("button_02", scale(202), scale(77), scale(219), scale(93))
    };

    // ===== State =====

    private final BlockPos targetPos;
    /**
     * Maps slot ids such as "button_03" to input names from InputConstants, or to
     * AimingBinds.UNBOUND; the LinkedHashMap keeps the order of the default entries.
     */
    private final Map<String, String> binds;
    /**
     * Never null: the constructor substitutes the default, and only the swipe buttons and
     * resetDefaults replace it.
     */
    private CrosshairPattern pattern;

    /**
     * Id of the slot that is waiting for input, or null when no capture is pending; it overrides
     * both mouse and key handling.
     */
    @Nullable
    private String listeningId;

    /**
     * Selects the page for rendering, tooltips, click handling and button visibility.
     */
    private boolean customizing = false;

    private IconButton resetButton;
    private IconButton confirmButton;

    // Buttons drawn from the custom sprites.
    private SpriteButton customizeButton;
    private SpriteButton swipeLeftButton;
    private SpriteButton swipeRightButton;

    // ===== Open / init =====

    public static void open(BlockPos pos, Map<String, String> initialBinds, CrosshairPattern initialPattern) {
        // Opening always builds a fresh screen, so edits that were never applied are dropped when
        // the screen closes.
        Minecraft.getInstance().setScreen(new AimingModuleConfigScreen(pos, initialBinds, initialPattern));
    }

    private AimingModuleConfigScreen(BlockPos pos, Map<String, String> initialBinds, CrosshairPattern initialPattern) {
        super(Component.translatable("gui.arcon.aiming_module_config.title"));
        // Stores an immutable copy so the position in the payload cannot change after the screen
        // opens.
        this.targetPos = pos.immutable();
        this.binds = new LinkedHashMap<>(AimingBinds.defaults());
        // Defaults are inserted first, so any slot missing from initialBinds keeps its default,
        // and any extra key from initialBinds is kept and sent back on apply.
        this.binds.putAll(initialBinds);
        this.pattern = initialPattern == null ? CrosshairPattern.defaultPattern() : initialPattern;
    }

    @Override
    protected void init() {
        // The window size and offset are set before super.init, and guiLeft and guiTop are read
        // only after it returns.
        setWindowSize(W, H);
        setWindowOffset(0, 0);
        super.init();

        int x = guiLeft, y = guiTop;
        // 20 on screen; the same size is used for the sprite buttons and the icon buttons.
        int btnSize = scale(18); // 18px sprite at 9/8 scale

        // Customize / back toggle.
        customizeButton = new SpriteButton(x + scale(7), y + scale(134), btnSize, btnSize,
                SPRITE_U_CUSTOMIZE, SPRITE_U_CUSTOMIZE_H, SPRITE_V,
                this::toggleCustomize,
                Component.translatable("gui.arcon.aiming_module_config.customize"));
        addRenderableWidget(customizeButton);

        // Reset to defaults.
        resetButton = new IconButton(x + scale(194), y + scale(134), btnSize, btnSize, AllIcons.I_TRASH);
        resetButton.withCallback(this::resetDefaults);
        resetButton.setToolTip(Component.translatable("gui.arcon.aiming_module_config.reset"));
        addRenderableWidget(resetButton);

        // Apply and close.
        confirmButton = new IconButton(x + scale(222), y + scale(134), btnSize, btnSize, AllIcons.I_CONFIRM);
        confirmButton.withCallback(this::applyAndClose);
        confirmButton.setToolTip(Component.translatable("gui.arcon.aiming_module_config.apply"));
        addRenderableWidget(confirmButton);

        // Swipe arrows cycling through crosshair patterns (customize page only).
        int sy = y + scale(63);
        // The left arrow sits at x+6 and the right arrow at x+250 (scale(240) = 270, minus 20);
        // both use sy = y+70.
        swipeLeftButton = new SpriteButton(x + scale(6), sy, btnSize, btnSize,
                SPRITE_U_LEFT, SPRITE_U_LEFT_H, SPRITE_V,
                () -> pattern = pattern.prev(),
                Component.translatable("gui.arcon.aiming_module_config.swipe_left"));
        addRenderableWidget(swipeLeftButton);

        swipeRightButton = new SpriteButton(x + scale(240) - btnSize, sy, btnSize, btnSize,
                SPRITE_U_RIGHT, SPRITE_U_RIGHT_H, SPRITE_V,
                () -> pattern = pattern.next(),
                Component.translatable("gui.arcon.aiming_module_config.swipe_right"));
        addRenderableWidget(swipeRightButton);

        // This runs last because it dereferences the swipe and customize buttons. Because init
        // runs again on resize, the current page survives a rebuild.
        applyVisibility();
    }

    /**
     * The game keeps running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    // ===== Rendering =====

    @Override
    protected void renderWindow(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int x = guiLeft, y = guiTop;

        // 1. Background
        if (customizing) {
            // Customize-page background.
            g.blit(BG, x, y, W, H, SECONDARY_U, SECONDARY_V, SRC_W, SRC_H, TEX_SIZE, TEX_SIZE);
            // The preview centre is one source pixel lower here (71) than on the base page (70).
            renderPatternPreview(g, x, y, 123, 71);
        } else {
            // Base background only.
            g.blit(BG, x, y, W, H, 0, 0, SRC_W, SRC_H, TEX_SIZE, TEX_SIZE);
            // Bind-button labels on top.
            renderBindLabels(g, x, y);
            // Pattern preview in base state.
            renderPatternPreview(g, x, y, 123, 70);
        }

        // 2. Title
        Component title = customizing
                ? Component.translatable("gui.arcon.aiming_module_config.title_customize")
                : Component.translatable("gui.arcon.aiming_module_config.title");
        int tw = this.font.width(title);
        // Centres the title horizontally within the 285-pixel window using integer division.
        int titleX = x + (W - tw) / 2;
        int titleY = y + 2;
        // The final false disables the text shadow.
        g.drawString(this.font, title, titleX, titleY, 0xFF343E3B, false);

        // 3. 3D item preview (base mode only)
        if (!customizing) {
            ItemStack item = new ItemStack(CreateArmoredConstructs.AIMING_MODULE_ITEM.get());
            if (!item.isEmpty()) {
                // Places the item just outside the window's right edge. Vertically it sits at y +
                // 177 - scale(50) = y + 121.
                int cx = x + W + 4;
                int cy = y + H - scale(50);
                GuiGameElement.of(item)
                        .at(cx, cy, -200f)
                        .scale(3.9375d)
                        .render(g);
            }
        }

        // 4. Hover tooltip
        renderHoverTooltip(g, mouseX, mouseY);
    }

    private static final int PREVIEW_W = 88;
    private static final int PREVIEW_H = 26;

    /** Draw the 88x26 pattern preview region at screen scale, centred on the given source point. */
    private void renderPatternPreview(GuiGraphics g, int x, int y, int centerX, int centerY) {
        // Stretches the 88x26 source region to 99x29. With centre (123, 70), px = x + 138 - 49 = x
        // + 89 and py = y + 78 - 14 = y + 64.
        int pw = scale(PREVIEW_W);
        int ph = scale(PREVIEW_H);
        int px = x + scale(centerX) - pw / 2;
        int py = y + scale(centerY) - ph / 2;
        // The sampled region depends on the current pattern, so swiping changes the preview on the
        // next frame without any other bookkeeping.
        g.blit(BG, px, py, pw, ph, pattern.previewU(), pattern.previewV(),
                PREVIEW_W, PREVIEW_H, TEX_SIZE, TEX_SIZE);
    }

    /** Six per-slot bind labels. Shows "..." on the slot that is listening. */
    private void renderBindLabels(GuiGraphics g, int x, int y) {
        for (BindRect br : BUTTONS) {
            Component label;
            int color;
            // Because equals is called on the slot id, a null listeningId simply fails the
            // comparison.
            if (br.id.equals(listeningId)) {
                label = Component.literal("...").withStyle(ChatFormatting.YELLOW);
                color = 0xFFFFFF55;
            } else {
                // A slot absent from the map is shown as unbound rather than failing.
                String mapping = binds.getOrDefault(br.id, AimingBinds.UNBOUND);
                label = AimingBinds.displayName(mapping);
                color = 0xFFFFFFFF;
            }
            int lw = this.font.width(label);
            int cx = x + br.cx() - lw / 2;
            // Shifts the text up 4 pixels from the rectangle centre so a line of text sits roughly
            // in the middle.
            int cy = y + br.cy() - 4;
            g.drawString(this.font, label, cx, cy, color, false);
        }
    }

    private void renderHoverTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (customizing) return; // No keybind hint on the customize page.
        // Converts the mouse position to window-relative coordinates, the same space as BUTTONS.
        int rx = mouseX - guiLeft, ry = mouseY - guiTop;
        for (BindRect br : BUTTONS) {
            if (br.contains(rx, ry)) {
                Component name = Component.translatable("gui.arcon.aiming_module_config." + br.id);
                Component hint = Component.translatable("gui.arcon.aiming_module_config.click_to_bind")
                        .withStyle(ChatFormatting.GRAY);
                g.renderTooltip(this.font, List.of(name, hint),
                        Optional.empty(), mouseX, mouseY);
                // Stops at the first match; the six rectangles do not overlap.
                return;
            }
        }
    }

    // ===== Interaction =====

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // 1. Let the widgets handle the event first.
        if (super.mouseClicked(mx, my, button)) return true;

        // 2. Listening takes precedence: capture the mouse button as the bind.
        if (listeningId != null) {
            // This path runs only after the widgets have declined the click. Any button, including
            // the left button, is recorded, and it does not matter where the click lands.
            String keyName = InputConstants.Type.MOUSE
                    .getOrCreate(button).getName();
            binds.put(listeningId, keyName);
            listeningId = null;
            return true;
        }

        // 3. Start listening on a bind button.
        if (!customizing) {
            // The casts truncate fractional mouse coordinates before the inclusive hit test.
            int rx = (int) mx - guiLeft;
            int ry = (int) my - guiTop;
            for (BindRect br : BUTTONS) {
                if (br.contains(rx, ry)) {
                    // Returning true consumes this click, so the next click, not this one, becomes
                    // the bind.
                    listeningId = br.id;
                    return true;
                }
            }
        }

        // Reached on the customize page, or when a base-page click misses every slot.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (listeningId != null) {
            // Escape cancels. Backspace (GLFW 259) unbinds. Anything else binds.
            if (keyCode == 256) { listeningId = null; return true; }
            // Backspace stores the UNBOUND marker rather than removing the entry, so the slot
            // still appears in the payload.
            if (keyCode == 259) { binds.put(listeningId, AimingBinds.UNBOUND); listeningId = null; return true; }
            // Any other key code becomes a keyboard input name. Every branch while listening
            // returns true, so Escape cannot reach the base screen during capture.
            String keyName = InputConstants.Type.KEYSYM
                    .getOrCreate(keyCode).getName();
            binds.put(listeningId, keyName);
            listeningId = null;
            return true;
        }
        // When nothing is pending, keys go to the base screen's normal handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ===== Customizing flip =====

    private void toggleCustomize() {
        customizing = !customizing;
        // Clears any pending capture so a later click or key press cannot silently bind a slot on
        // a page that hides the slot labels.
        listeningId = null;
        applyVisibility();
    }

    private void applyVisibility() {
        // Visibility and activity are switched together so hidden arrows cannot receive clicks.
        swipeLeftButton.visible = customizing;
        swipeRightButton.visible = customizing;
        swipeLeftButton.active = customizing;
        swipeRightButton.active = customizing;
        if (customizing) {
            // The same button reads as Back on the customize page and as Customize on the base
            // page.
            customizeButton.setSprite(SPRITE_U_BACK, SPRITE_U_BACK_H);
        } else {
            customizeButton.setSprite(SPRITE_U_CUSTOMIZE, SPRITE_U_CUSTOMIZE_H);
        }
    }

    // ===== Reset / Apply =====

    private void resetDefaults() {
        // Clearing first also drops any extra keys that came from initialBinds, so only the
        // default slots remain.
        binds.clear();
        binds.putAll(AimingBinds.defaults());
        // This does not change the page, so a reset made on the customize page stays on that page.
        pattern = CrosshairPattern.defaultPattern();
        listeningId = null;
    }

    private void applyAndClose() {
        PacketDistributor.sendToServer(
                new UpdateAimingBindsPayload(targetPos, new HashMap<>(binds), pattern.id()));
        onClose();
    }

    /** Button drawn from an atlas sprite, with a separate hovered sprite. */
    private final class SpriteButton extends Button {
        /**
         * u and uHover are mutable so setSprite can swap icons; v stays fixed because every sprite
         * shares one row.
         */
        private int u;
        private int uHover;
        private final int v;

        SpriteButton(int x, int y, int w, int h, int u, int uHover, int v,
                     Runnable onClick, Component tooltip) {
            // The button has an empty label because the sprite is its only visible content; a
            // click runs the callback supplied by the screen.
            super(x, y, w, h, Component.empty(), b -> onClick.run(), DEFAULT_NARRATION);
            this.u = u;
            this.uHover = uHover;
            this.v = v;
            this.setTooltip(Tooltip.create(tooltip));
        }

        void setSprite(int u, int uHover) {
            this.u = u;
            this.uHover = uHover;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
            // Keyboard focus shows the hovered sprite too, so tabbing to a button highlights it
            // the same way the mouse does.
            int srcU = isHoveredOrFocused() ? uHover : u;
            // Stretch the 18x18 sprite region onto the button bounds.
            g.blit(BG, this.getX(), this.getY(), this.width, this.height,
                    srcU, v, SPRITE_W, SPRITE_H, TEX_SIZE, TEX_SIZE);
        }
    }
}
