/*
 * Shows a small window of four slots, one per armour variant of the opened stack, and applies the
 * chosen variant both to the local held item and to the server. The window animates in over a
 * fixed duration. The blurred background, the dimming and the text fade with an eased open
 * progress, while the slots fly out from the centre one after another with an overshooting ease.
 * Hovering a slot moves the selection to it, and a click, a number key or a confirm key sends the
 * choice and closes the screen. The open progress is also read from outside to fade the HUD.
 */
package com.lordavan.create_armored_constructs.client.armor;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.mixin.GameRendererAccessor;
import com.lordavan.create_armored_constructs.network.SelectArmorVariantPayload;
import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ArmorVariantScreen extends AbstractSimiScreen {
    private static final int WINDOW_WIDTH = 176;
    private static final int WINDOW_HEIGHT = 78;
    private static final int SLOT_SIZE = 22;
    private static final int SLOT_STEP = 32;
    private static final int SLOTS_WIDTH = 118;
    private static final long OPEN_DURATION_MS = 230L;
    private static final long SLOT_STAGGER_MS = 28L;
    private static final float MAX_BLUR_RADIUS = 7.0F;

    private final InteractionHand hand;
    /**
     * Each preview is a copy of the opened stack with its variant set to 0 through 3, so the slots
     * show each look without touching the real item.
     */
    private final ItemStack[] previews = new ItemStack[4];
    private final float[] hoverProgress = new float[4];
    /**
     * All animation timing is measured from when the screen was created, so reopening the screen
     * restarts the animation.
     */
    private final long openedAt = Util.getMillis();
    /**
     * Turns the wall-clock time between frames into a step size for the hover easing.
     */
    private long previousFrameAt = openedAt;
    private int selected;
    private int hoveredVariant = -1;

    private ArmorVariantScreen(InteractionHand hand, ItemStack stack) {
        super(Component.translatable("gui.arcon.armor_variants.title"));
        this.hand = hand;
        for (int variant = 0; variant < previews.length; variant++) {
            previews[variant] = stack.copy();
            ArmorVariantSelection.set(previews[variant], variant);
        }
        selected = ArmorVariantSelection.get(stack);
    }

    /**
     * Does nothing for stacks that ArmorVariantSelection does not treat as armour.
     */
    public static void open(InteractionHand hand, ItemStack stack) {
        if (!ArmorVariantSelection.isArmor(stack)) {
            return;
        }
        Minecraft.getInstance().setScreen(new ArmorVariantScreen(hand, stack));
    }

    @Override
    protected void init() {
        setWindowSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        super.init();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void renderMenuBackground(GuiGraphics graphics) {
        float progress = overallOpenProgress();
        // Reuses the game renderer's blur post effect through an accessor. The blur is skipped
        // when the effect is absent or the screen has only just opened.
        PostChain blur = ((GameRendererAccessor) minecraft.gameRenderer).arcon$getBlurEffect();
        if (blur == null || progress <= 0.001F) {
            return;
        }
        // The blur radius grows with open progress, up to 7.
        blur.setUniform("Radius", MAX_BLUR_RADIUS * progress);
        blur.process(0.0F);
        // Processing the post chain leaves another target bound, so the main target is bound again
        // for the GUI drawing that follows.
        minecraft.getMainRenderTarget().bindWrite(false);
    }

    @Override
    protected void renderWindowBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Dims the whole screen with black whose alpha rises to 112 out of 255 as the screen
        // opens.
        int alpha = Math.round(112.0F * overallOpenProgress());
        graphics.fill(0, 0, width, height, alpha << 24);
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        long now = Util.getMillis();
        // The step is capped at a tenth of a second so that a stall does not make the hover
        // animations jump.
        float frameSeconds = Math.min((now - previousFrameAt) / 1000.0F, 0.1F);
        previousFrameAt = now;

        int titleAlpha = Math.max(4, Math.round(255.0F * overallOpenProgress()));
        // The fading alpha goes into the top byte of an ARGB colour.
        int titleColor = (titleAlpha << 24) | 0x00F3E6C0;
        graphics.drawCenteredString(font, title, guiLeft + WINDOW_WIDTH / 2, guiTop + 5, titleColor);

        // The four slots span SLOTS_WIDTH. With a width of 176 and a span of 118, the first slot
        // starts 29 pixels in, the slots start at 29, 61, 93 and 125, and the last one ends at
        // 147.
        int firstX = guiLeft + (WINDOW_WIDTH - SLOTS_WIDTH) / 2;
        int slotY = guiTop + 28;
        // The slots start stacked here, at the window centre minus half a slot, before sliding out
        // to their targets.
        int centerX = guiLeft + WINDOW_WIDTH / 2 - SLOT_SIZE / 2;
        // The bar runs from the right edge of the first slot to the left edge of the last one.
        int lineStart = firstX + SLOT_SIZE;
        int lineEnd = firstX + SLOTS_WIDTH - SLOT_SIZE;
        for (int x = lineStart; x <= lineEnd; x++) {
            AllGuiTextures.VALUE_SETTINGS_BAR_BG.render(graphics, x, slotY + SLOT_SIZE / 2);
        }

        for (int variant = 0; variant < 4; variant++) {
            int targetX = firstX + variant * SLOT_STEP;
            // Hit-testing uses the resting slot position, not the animated one, which matches
            // mouseClicked and mouseMoved.
            boolean hovered = inside(mouseX, mouseY, targetX, slotY);
            float hoverTarget = hovered ? 1.0F : 0.0F;
            // Moves the hover progress a fraction of the way toward its target each frame. At
            // about 60 frames per second the factor is roughly 0.23, and the clamp stops a large
            // step from overshooting.
            hoverProgress[variant] = Mth.clamp(
                    Mth.lerp(frameSeconds * 14.0F, hoverProgress[variant], hoverTarget),
                    0.0F,
                    1.0F
            );
            float opening = slotOpenProgress(variant);
            int animatedX = Math.round(Mth.lerp(opening, centerX, targetX));
            // Slots rise from 9 pixels below their row as they open, and a hovered slot lifts up
            // to 3 pixels more.
            int animatedY = slotY + Math.round((1.0F - opening) * 9.0F - hoverProgress[variant] * 3.0F);
            // The scale goes from 0.64 to 1 as the slot opens, plus up to 12 percent more while
            // hovered. Because the slot ease overshoots, the scale briefly passes 1.
            float scale = (0.64F + opening * 0.36F) * (1.0F + hoverProgress[variant] * 0.12F);
            renderSlot(graphics, variant, animatedX, animatedY, scale, hovered);
        }

        // The label is one-based, so variant 0 reads as 1.
        Component label = Component.translatable("gui.arcon.armor_variants.option", selected + 1)
                .withStyle(ChatFormatting.GRAY);
        graphics.drawCenteredString(font, label, guiLeft + WINDOW_WIDTH / 2, guiTop + 57, (titleAlpha << 24) | 0x00C8D0CB);
        graphics.drawCenteredString(
                font,
                Component.translatable("gui.arcon.armor_variants.hint").withStyle(ChatFormatting.DARK_GRAY),
                guiLeft + WINDOW_WIDTH / 2,
                guiTop + 69,
                (titleAlpha << 24) | 0x0077807B
        );
    }

    private void renderSlot(GuiGraphics graphics, int variant, int x, int y, float scale, boolean hovered) {
        graphics.pose().pushPose();
        // Translating to the slot centre, scaling, and then translating back scales the slot about
        // its own centre rather than about the screen origin.
        graphics.pose().translate(x + SLOT_SIZE / 2.0F, y + SLOT_SIZE / 2.0F, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.pose().translate(-(x + SLOT_SIZE / 2.0F), -(y + SLOT_SIZE / 2.0F), 0.0F);

        if (selected == variant) {
            // The selected frame is drawn one pixel up and to the left of the other frames.
            AllGuiTextures.HOTSLOT_SUPER_ACTIVE.render(graphics, x - 1, y - 1);
        } else if (hovered) {
            AllGuiTextures.HOTSLOT_ACTIVE.render(graphics, x, y);
        } else {
            AllGuiTextures.HOTSLOT.render(graphics, x, y);
        }
        graphics.renderItem(previews[variant], x + 3, y + 3);
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int firstX = guiLeft + (WINDOW_WIDTH - SLOTS_WIDTH) / 2;
            int slotY = guiTop + 28;
            for (int variant = 0; variant < 4; variant++) {
                int slotX = firstX + variant * SLOT_STEP;
                if (inside(mouseX, mouseY, slotX, slotY)) {
                    confirm(variant);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        int firstX = guiLeft + (WINDOW_WIDTH - SLOTS_WIDTH) / 2;
        int slotY = guiTop + 28;
        int nextHovered = -1;
        for (int variant = 0; variant < 4; variant++) {
            if (inside(mouseX, mouseY, firstX + variant * SLOT_STEP, slotY)) {
                // Merely hovering changes the selection, so a later confirm by key picks the last
                // hovered slot.
                selected = variant;
                nextHovered = variant;
                break;
            }
        }
        // The sound plays only on entering a different slot, not on every move within a slot or
        // when the mouse leaves the slots.
        if (nextHovered >= 0 && nextHovered != hoveredVariant) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI((SoundEvent) SoundEvents.NOTE_BLOCK_HAT.value(), 1.5F, 0.25F));
        }
        hoveredVariant = nextHovered;
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key codes 49 to 52 confirm variants 0 to 3 directly, through keyCode minus 49.
        if (keyCode >= 49 && keyCode <= 52) {
            confirm(keyCode - 49);
            return true;
        }
        if (keyCode == 263 || keyCode == 65) {
            // Stepping left or right goes through normalize, so the result stays a valid variant
            // index.
            selected = ArmorVariantSelection.normalize(selected - 1);
            return true;
        }
        if (keyCode == 262 || keyCode == 68) {
            selected = ArmorVariantSelection.normalize(selected + 1);
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            confirm(selected);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Package-private so the HUD fade can read it. For example, halfway through the 230 ms opening
     * the cubic ease gives 0.875.
     */
    float overallOpenProgress() {
        return easeOutCubic(Mth.clamp((Util.getMillis() - openedAt) / (float) OPEN_DURATION_MS, 0.0F, 1.0F));
    }

    private float slotOpenProgress(int variant) {
        // Each slot starts 28 ms after the previous one, so the last slot finishes 314 ms after
        // the screen opens.
        long elapsed = Util.getMillis() - openedAt - variant * SLOT_STAGGER_MS;
        return easeOutBack(Mth.clamp(elapsed / (float) OPEN_DURATION_MS, 0.0F, 1.0F));
    }

    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Rises above 1 before settling: an input of 0.5 gives about 1.088, while 0 maps to 0 and 1
     * maps to 1.
     */
    private static float easeOutBack(float value) {
        float shifted = value - 1.0F;
        float overshoot = 1.70158F;
        return 1.0F + (overshoot + 1.0F) * shifted * shifted * shifted + overshoot * shifted * shifted;
    }

    private void confirm(int variant) {
        selected = ArmorVariantSelection.normalize(variant);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            // The held item is read fresh and changed locally only if it is still armour, since
            // the hand may hold something else by now.
            ItemStack held = minecraft.player.getItemInHand(hand);
            if (ArmorVariantSelection.isArmor(held)) {
                ArmorVariantSelection.set(held, selected);
            }
        }
        // The server receives whether the off hand was used, plus the normalised variant, even
        // when the local update was skipped.
        PacketDistributor.sendToServer(new SelectArmorVariantPayload(hand == InteractionHand.OFF_HAND, selected),
                new CustomPacketPayload[0]);
        onClose();
    }

    /**
     * The bounds are half-open, so a point on a slot's right or bottom edge belongs to no slot.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
    }
}
