// Stand-in for Minecraft's GuiGraphics (not the real class): drawing is a no-op, but the pose stack is a
// real PoseStack, the scissor stack is kept and drawn strings are recorded for tests.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Renders nothing, unlike Minecraft: fills, blits and item renders are empty. The string methods
 * and most tooltip methods only append plain text to drawnText, and drawString returns an end x
 * taken from the fixed-width Font stub.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose;
    private final MultiBufferSource.BufferSource bufferSource;
    private final Deque<int[]> scissorStack = new ArrayDeque<>();
    /** Strings drawn through this object, in order (for tests). */
    public final List<String> drawnText = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this(minecraft, new PoseStack(), bufferSource);
    }

    public GuiGraphics(Minecraft minecraft, PoseStack pose, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.pose = pose;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() { bufferSource.endBatch(); }
    public void drawManaged(Runnable drawer) { drawer.run(); flush(); }

    /**
     * Each rectangle is pushed as given. Minecraft instead intersects it with the rectangle below,
     * so here a nested scissor can reach outside its parent.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) { scissorStack.push(new int[]{minX, minY, maxX, maxY}); }
    /**
     * Popping an empty stack is silently ignored here, whereas Minecraft throws an
     * IllegalStateException for the underflow.
     */
    public void disableScissor() { if (!scissorStack.isEmpty()) scissorStack.pop(); }
    public boolean containsPointInScissor(int x, int y) {
        int[] s = scissorStack.peek();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }

    public void setColor(float r, float g, float b, float a) {
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, a);
    }

    public void hLine(int minX, int maxX, int y, int color) {}
    public void vLine(int x, int minY, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}
    public void fillGradient(RenderType renderType, int x1, int y1, int x2, int y2, int colorFrom, int colorTo, int z) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawnText.add(text); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawnText.add(text.getString()); }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { drawnText.add(Font.toPlain(text)); }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        drawnText.add(text);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        return drawString(font, text, (int) x, (int) y, color, dropShadow);
    }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        drawnText.add(Font.toPlain(text));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        return drawString(font, text, (int) x, (int) y, color, dropShadow);
    }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {}
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite, float r, float g, float b, float a) {}
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {}
    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int blitOffset, int width, int height) {}

    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderItem(ItemStack stack, int x, int y, int seed) {}
    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) {}
    public void renderFakeItem(ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {}

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        lines.forEach(line -> drawnText.add(line.getString()));
    }
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { drawnText.add(text.getString()); }
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        lines.forEach(line -> drawnText.add(line.getString()));
    }
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        lines.forEach(line -> drawnText.add(Font.toPlain(line)));
    }
}
