/*
 * Client screen for writing a name onto a branded tag held in one hand. A TextFieldHelper edits
 * the name, and render draws it on a tag texture scaled by two, with a blinking cursor and a
 * selection highlight. finish normalizes the name, sends it to the server for the chosen hand, and
 * closes the screen.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.item.BrandedTagData;
import com.lordavan.create_armored_constructs.network.SignBrandedTagPayload;
import com.mojang.blaze3d.platform.Lighting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.font.TextFieldHelper;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

public class BrandedTagScreen extends Screen {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("arcon", "textures/gui/branded_tag.png");
    /**
     * Maximum name width in font pixels, in the tag's unscaled coordinates.
     */
    private static final int MAX_TEXT_WIDTH = 96;
    /**
     * Horizontal centre of the text within the 128-pixel-wide tag texture.
     */
    private static final int TEXT_CENTER_X = 73;
    private static final int TEXT_COLOR = 0x34301D;
    private final InteractionHand hand;
    private TextFieldHelper nameField;
    private Button signButton;
    private String name = "";
    /**
     * Tick counter that drives the cursor blink.
     */
    private int frame;

    private BrandedTagScreen(InteractionHand hand) {
        super(Component.translatable("screen.arcon.branded_tag"));
        this.hand = hand;
    }

    public static void open(InteractionHand hand) {
        Minecraft.getInstance().setScreen(new BrandedTagScreen(hand));
    }

    @Override
    protected void init() {
        // An edit is rejected when the result would exceed 48 code points or 96 pixels, so the
        // stored name always fits the tag.
        nameField = new TextFieldHelper(
                () -> name,
                this::setName,
                TextFieldHelper.createClipboardGetter(minecraft),
                TextFieldHelper.createClipboardSetter(minecraft),
                value -> value.codePointCount(0, value.length()) <= 48 && font.width(value) <= MAX_TEXT_WIDTH
        );
        // Registered with addWidget only, so it receives input but is drawn by hand at the end of
        // render.
        signButton = addWidget(Button.builder(CommonComponents.GUI_DONE, button -> finish())
                .bounds(width / 2 - 100, height / 4 + 144, 200, 20)
                .build());
    }

    private void setName(String value) {
        name = value;
    }

    private void finish() {
        String normalized = BrandedTagData.normalize(name);
        // A name that normalizes to empty sends nothing, yet the screen still closes; the boolean
        // sent marks the off hand.
        if (!normalized.isEmpty())
            PacketDistributor.sendToServer(new SignBrandedTagPayload(hand == InteractionHand.OFF_HAND, normalized));
        onClose();
    }

    @Override
    public void tick() {
        frame++;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Enter and keypad enter sign the tag
        if (key == 257 || key == 335) {
            finish();
            return true;
        }
        return nameField.keyPressed(key) || super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Every typed character is reported as handled, even ones the field rejects.
        nameField.charTyped(character);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Flat-item lighting is set for drawing the tag and switched to 3D item lighting again
        // before the button is drawn.
        Lighting.setupForFlatItems();
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 40, 0xFFFFFF);
        graphics.pose().pushPose();
        // Scaled by two, the 128-wide texture spans 256 pixels, so subtracting 128 centres it
        // horizontally.
        graphics.pose().translate(width / 2f - 128, height / 2f - 30, 50);
        graphics.pose().scale(2, 2, 1);
        graphics.blit(TEXTURE, 0, 0, 0f, 0f, 128, 16, 128, 16);
        renderTagText(graphics);
        graphics.pose().popPose();
        Lighting.setupFor3DItems();
        signButton.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderTagText(GuiGraphics graphics) {
        int left = TEXT_CENTER_X - font.width(name) / 2;
        graphics.drawString(font, name, left, 4, TEXT_COLOR, false);
        // Clamping keeps the substring calls in range if the helper's positions lie past the end
        // of the current name.
        int cursor = Math.clamp(nameField.getCursorPos(), 0, name.length());
        int selection = Math.clamp(nameField.getSelectionPos(), 0, name.length());
        int cursorX = left + font.width(name.substring(0, cursor));
        if (cursor != selection) {
            int selectionX = left + font.width(name.substring(0, selection));
            graphics.fill(RenderType.guiTextHighlight(), Math.min(cursorX, selectionX), 3, Math.max(cursorX, selectionX), 13, -1439471873);
        }
        // frame grows once per tick, so the cursor is shown for 6 ticks and hidden for 6.
        if (frame / 6 % 2 == 0) {
            // At the end of the text the cursor is an underscore; inside the text it is a
            // one-pixel bar.
            if (cursor == name.length())
                graphics.drawString(font, "_", cursorX, 4, TEXT_COLOR, false);
            else
                graphics.fill(cursorX, 3, cursorX + 1, 13, TEXT_COLOR | 0xFF000000);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
