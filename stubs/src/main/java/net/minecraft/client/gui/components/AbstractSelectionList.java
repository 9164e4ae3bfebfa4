// Stand-in for Minecraft's AbstractSelectionList (not the real class): keeps its entries, selection,
// row geometry and scroll amount; clicks go to the entry under the mouse.
package net.minecraft.client.gui.components;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * Stores entries, selection, hover state and scroll amount, and uses Minecraft's row geometry.
 * Unlike Minecraft, it draws only the entries: there is no background, header, scissor clipping or
 * scrollbar, and the scrollbar cannot be dragged.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new TrackedList();
    protected boolean centerListVertically = true;
    private double scrollAmount;
    private boolean renderHeader;
    protected int headerHeight;
    @Nullable
    private E selected;
    @Nullable
    private E hovered;
    @Nullable
    private GuiEventListener focusedChild;
    private boolean dragging;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    protected void setRenderHeader(boolean renderHeader, int headerHeight) {
        this.renderHeader = renderHeader;
        this.headerHeight = headerHeight;
    }

    public int getRowWidth() { return 220; }

    @Nullable public E getSelected() { return selected; }
    public void setSelected(@Nullable E selected) { this.selected = selected; }

    @Nullable public E getFirstElement() { return children.isEmpty() ? null : children.get(0); }

    @Override
    public final List<E> children() { return children; }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected void replaceEntries(java.util.Collection<E> entries) {
        clearEntries();
        children.addAll(entries);
    }

    protected E getEntry(int index) { return children.get(index); }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void addEntryToTop(E entry) {
        double offset = getMaxScroll() - getScrollAmount();
        children.add(0, entry);
        setScrollAmount(getMaxScroll() - offset);
    }

    /**
     * Minecraft keeps the distance from the bottom of the scroll range when an entry is removed
     * here. This stub leaves the scroll amount unchanged, even if it is now above getMaxScroll.
     */
    protected boolean removeEntryFromTop(E entry) {
        boolean removed = children.remove(entry);
        if (removed && entry == selected) selected = null;
        return removed;
    }

    protected int getItemCount() { return children.size(); }

    protected boolean isSelectedItem(int index) { return java.util.Objects.equals(getSelected(), children.get(index)); }

    @Nullable
    protected final E getEntryAtPosition(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int center = getX() + width / 2;
        int left = center - half;
        int right = center + half;
        int relY = (int) Math.floor(mouseY - getY()) - headerHeight + (int) getScrollAmount() - 4;
        int index = relY / itemHeight;
        return mouseX >= left && mouseX <= right && index >= 0 && relY >= 0 && index < getItemCount() ? children.get(index) : null;
    }

    protected int getMaxPosition() { return getItemCount() * itemHeight + headerHeight; }

    @Nullable protected E getHovered() { return hovered; }

    public double getScrollAmount() { return scrollAmount; }

    public void setScrollAmount(double scroll) { this.scrollAmount = Math.max(0.0, Math.min(scroll, getMaxScroll())); }

    public int getMaxScroll() { return Math.max(0, getMaxPosition() - (height - 4)); }

    protected int getScrollbarPosition() { return getX() + width / 2 + 124; }

    public int getRowLeft() { return getX() + width / 2 - getRowWidth() / 2 + 2; }
    public int getRowRight() { return getRowLeft() + getRowWidth(); }
    protected int getRowTop(int index) { return getY() + 4 - (int) getScrollAmount() + index * itemHeight + headerHeight; }
    protected int getRowBottom(int index) { return getRowTop(index) + itemHeight; }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        renderListItems(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected void renderListItems(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        int rowHeight = itemHeight - 4;
        for (int i = 0; i < getItemCount(); i++) {
            int top = getRowTop(i);
            int bottom = getRowBottom(i);
            if (bottom >= getY() && top <= getY() + height) {
                renderItem(guiGraphics, mouseX, mouseY, partialTick, i, left, top, rowWidth, rowHeight);
            }
        }
    }

    /**
     * Only entry.render is called here, whereas Minecraft first calls renderBack and draws a
     * highlight behind the selected row.
     */
    protected void renderItem(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int index, int left, int top, int width, int height) {
        E entry = getEntry(index);
        entry.render(guiGraphics, index, top, left, width, height, mouseX, mouseY, java.util.Objects.equals(hovered, entry), partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returns false when no entry is hit or the entry declines the click. Minecraft instead
        // sends a left click that hits no entry to its header handler and returns true, and it
        // also starts scrollbar dragging.
        if (!isValidClickButton(button) || !isMouseOver(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null) {
            if (entry.mouseClicked(mouseX, mouseY, button)) {
                setFocused(entry);
                setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(getScrollAmount() - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= getY() && mouseY <= getY() + height && mouseX >= getX() && mouseX <= getX() + width;
    }

    @Override
    public boolean isDragging() { return dragging; }

    @Override
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Nullable
    @Override
    public GuiEventListener getFocused() { return focusedChild; }

    /**
     * Focusing an entry selects it but never scrolls it into view, which Minecraft does when the
     * last input came from the keyboard.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        this.focusedChild = listener;
        if (listener != null && children.contains(listener)) setSelected((E) listener);
    }

    @Override
    public void setFocused(boolean focused) { super.setFocused(focused); }

    @Override
    public boolean isFocused() { return super.isFocused(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return ContainerEventHandler.super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return ContainerEventHandler.super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return ContainerEventHandler.super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return ContainerEventHandler.super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return ContainerEventHandler.super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public java.util.Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        return java.util.Optional.ofNullable(getEntryAtPosition(mouseX, mouseY));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        @Deprecated
        protected AbstractSelectionList<E> list;

        @Override
        public void setFocused(boolean focused) {}

        @Override
        public boolean isFocused() { return list != null && list.getFocused() == this; }

        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public void renderBack(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean isMouseOver, float partialTick) {}

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && java.util.Objects.equals(list.getEntryAtPosition(mouseX, mouseY), this);
        }
    }

    class TrackedList extends AbstractList<E> {
        private final List<E> delegate = new ArrayList<>();

        @Override public E get(int index) { return delegate.get(index); }
        @Override public int size() { return delegate.size(); }

        @Override public E set(int index, E entry) {
            E old = delegate.set(index, entry);
            bindEntryToSelf(entry);
            return old;
        }

        @Override public void add(int index, E entry) {
            delegate.add(index, entry);
            bindEntryToSelf(entry);
        }

        @Override public E remove(int index) { return delegate.remove(index); }
    }

    void bindEntryToSelf(Entry<E> entry) {
        entry.list = this;
    }
}
