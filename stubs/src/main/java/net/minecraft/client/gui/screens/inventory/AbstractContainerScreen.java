// Stand-in for Minecraft's AbstractContainerScreen (not the real class): keeps the menu, the GUI
// position/size and the hovered slot (settable by tests); the position is centred in init like the real one.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected final T menu;
    protected final Component playerInventoryTitle;
    /**
     * Changes only through setHoveredSlot here; Minecraft's updates it from the mouse while
     * rendering.
     */
    @Nullable
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // A null inventory gives an empty title here; Minecraft's reads the display name with no
        // null check.
        this.playerInventoryTitle = playerInventory == null ? Component.empty() : playerInventory.getDisplayName();
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public T getMenu() { return menu; }

    @Nullable
    public Slot getSlotUnderMouse() { return hoveredSlot; }

    public void setHoveredSlot(@Nullable Slot slot) { this.hoveredSlot = slot; }

    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }
    public int getXSize() { return imageWidth; }
    public int getYSize() { return imageHeight; }

    @Override
    public boolean isPauseScreen() { return false; }
}
