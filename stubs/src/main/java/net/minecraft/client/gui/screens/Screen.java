// Stand-in for Minecraft's Screen (not the real class): keeps title, size, Minecraft/font and the
// widgets added to it; init/rebuild, Esc-to-close, child input routing and the modifier-key checks
// work like the real ones; drawing is only the renderables' own.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    protected Minecraft minecraft;
    public int width;
    public int height;
    protected Font font;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    public Component getNarrationMessage() { return getTitle(); }

    /**
     * Draws only the renderables; Minecraft's render calls renderBackground first.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(this.renderables)) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Handles only Esc and the children; Minecraft's also moves focus with Tab and the arrow keys.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() {
        if (this.minecraft != null) this.minecraft.setScreen(null);
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        this.renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T listener) {
        this.children.add(listener);
        this.narratables.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable) this.renderables.remove((Renderable) listener);
        if (listener instanceof NarratableEntry) this.narratables.remove((NarratableEntry) listener);
        this.children.remove(listener);
    }

    protected void clearWidgets() {
        this.renderables.clear();
        this.children.clear();
        this.narratables.clear();
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!this.initialized) {
            init();
        } else {
            rebuildWidgets();
        }
        this.initialized = true;
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    @Override
    public List<? extends GuiEventListener> children() { return this.children; }

    protected void init() {}

    public void tick() {}

    public void removed() {}

    public void added() {}

    public boolean isPauseScreen() { return true; }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    /**
     * Never draws the panorama that Minecraft's draws when no level is loaded.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBlurredBackground(partialTick);
        renderMenuBackground(guiGraphics);
    }

    protected void renderBlurredBackground(float partialTick) {
        if (this.minecraft != null) this.minecraft.gameRenderer.processBlurEffect(partialTick);
    }

    protected void renderMenuBackground(GuiGraphics guiGraphics) {
        renderMenuBackground(guiGraphics, 0, 0, this.width, this.height);
    }

    /**
     * Draws nothing here; Minecraft's draws the menu background texture.
     */
    protected void renderMenuBackground(GuiGraphics guiGraphics, int x, int y, int width, int height) {}

    /**
     * Draws nothing here; Minecraft's fills the screen with a dark gradient.
     */
    public void renderTransparentBackground(GuiGraphics guiGraphics) {}

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public boolean isMouseOver(double mouseX, double mouseY) { return true; }

    /**
     * Checks the Ctrl keys on every system; on macOS Minecraft's checks the Command keys instead.
     */
    public static boolean hasControlDown() {
        long w = windowHandle();
        return InputConstants.isKeyDown(w, InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(w, InputConstants.KEY_RCONTROL);
    }

    public static boolean hasShiftDown() {
        long w = windowHandle();
        return InputConstants.isKeyDown(w, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(w, InputConstants.KEY_RSHIFT);
    }

    public static boolean hasAltDown() {
        long w = windowHandle();
        return InputConstants.isKeyDown(w, InputConstants.KEY_LALT) || InputConstants.isKeyDown(w, InputConstants.KEY_RALT);
    }

    private static long windowHandle() {
        return Minecraft.getInstance().getWindow().getWindow();
    }

    public static boolean isCut(int keyCode) { return keyCode == 88 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
    public static boolean isPaste(int keyCode) { return keyCode == 86 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
    public static boolean isCopy(int keyCode) { return keyCode == 67 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
    public static boolean isSelectAll(int keyCode) { return keyCode == 65 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }

    @Nullable
    public Minecraft getMinecraft() { return minecraft; }
}
