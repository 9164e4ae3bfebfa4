// Stand-in for Minecraft's CreativeModeInventoryScreen (not the real class): keeps the selected tab and
// the item picker grid (items list and scroll row) the arcon mod's mixins reach.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    /**
     * Starts null here; Minecraft's starts at the default tab.
     */
    private static CreativeModeTab selectedTab;
    private float scrollOffs;

    public CreativeModeInventoryScreen(Player player, FeatureFlagSet enabledFeatures, boolean displayOperatorCreativeTab) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.imageHeight = 136;
        this.imageWidth = 195;
    }

    public static CreativeModeTab getSelectedTab() { return selectedTab; }

    protected void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        this.menu.items.clear();
        this.menu.items.addAll(tab.getDisplayItems());
        this.scrollOffs = 0.0F;
        this.menu.scrollTo(0.0F);
    }

    public void setSelectedTab(CreativeModeTab tab) { selectTab(tab); }

    /**
     * Always false here; Minecraft's is true while the inventory tab is selected.
     */
    public boolean isInventoryOpen() { return false; }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Gives only the hover name; Minecraft's builds the full item tooltip.
     */
    public List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        return lines;
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();
        private final AbstractContainerMenu inventoryMenu;
        private int rowOffset;

        public ItemPickerMenu(Player player) {
            super(null, 0);
            this.inventoryMenu = player.inventoryMenu;
        }

        @Override
        public boolean stillValid(Player player) { return true; }

        protected int calculateRowCount() {
            return (this.items.size() + 9 - 1) / 9 - 5;
        }

        protected int getRowIndexForScroll(float scrollOffs) {
            return Math.max((int) (scrollOffs * calculateRowCount() + 0.5), 0);
        }

        protected float getScrollForRowIndex(int rowIndex) {
            return Math.max(0.0F, Math.min(1.0F, (float) rowIndex / calculateRowCount()));
        }

        /**
         * Only records the row here; Minecraft's also refills the visible slots from that row.
         */
        public void scrollTo(float pos) {
            this.rowOffset = getRowIndexForScroll(pos);
        }

        public int getRowOffset() { return rowOffset; }

        public boolean canScroll() { return this.items.size() > 45; }

        @Override
        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    }
}
