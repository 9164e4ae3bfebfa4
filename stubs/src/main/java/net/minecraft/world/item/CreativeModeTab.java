// Stand-in for Minecraft's CreativeModeTab (not the real class): a titled tab whose generator really fills its item lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final Type type;
    private final boolean canScroll;
    private final boolean showTitle;
    private final boolean alignedRight;
    private final boolean hasSearchBar;
    private final List<ResourceLocation> tabsBefore;
    private final List<ResourceLocation> tabsAfter;
    private final ResourceLocation backgroundTexture;
    private ItemStack iconItemStack;
    private List<ItemStack> displayItems = new ArrayList<>();
    private List<ItemStack> displayItemsSearchTab = new ArrayList<>();

    protected CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.type = builder.type;
        this.canScroll = builder.canScroll;
        this.showTitle = builder.showTitle;
        this.alignedRight = builder.alignedRight;
        this.hasSearchBar = builder.hasSearchBar;
        this.tabsBefore = List.copyOf(builder.tabsBefore);
        this.tabsAfter = List.copyOf(builder.tabsAfter);
        this.backgroundTexture = builder.backgroundTexture;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Row row, int column) {
        // Row and column are ignored here; Minecraft's builder keeps them as the tab's place on
        // screen.
        return new Builder();
    }

    public Component getDisplayName() { return displayName; }

    public ItemStack getIconItem() {
        if (iconItemStack == null) iconItemStack = iconGenerator.get();
        return iconItemStack;
    }

    public Type getType() { return type; }
    public boolean showTitle() { return showTitle; }
    public boolean canScroll() { return canScroll; }
    public boolean isAlignedRight() { return alignedRight; }
    public boolean hasSearchBar() { return hasSearchBar; }
    public List<ResourceLocation> getTabsBefore() { return tabsBefore; }
    public List<ResourceLocation> getTabsAfter() { return tabsAfter; }
    public ResourceLocation getBackgroundTexture() { return backgroundTexture; }

    public boolean shouldDisplay() {
        return type != Type.CATEGORY || hasAnyItems();
    }

    /**
     * Runs the display generator, then (as NeoForge's patch does) posts BuildCreativeModeTabContentsEvent
     * on every loaded mod's bus and adds what the listeners accept; keeps the result (by item and
     * components, first one wins).
     */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> parent = new ArrayList<>();
        List<ItemStack> search = new ArrayList<>();
        Output output = (stack, visibility) -> {
            // Minecraft throws on a stack whose count isn't 1, empty ones included; here empty
            // stacks are dropped and other counts kept.
            if (stack.isEmpty()) return;
            if (visibility != TabVisibility.SEARCH_TAB_ONLY) addOnce(parent, stack);
            if (visibility != TabVisibility.PARENT_TAB_ONLY) addOnce(search, stack);
        };
        displayItemsGenerator.accept(parameters, output);
        // Minecraft throws when the tab isn't registered; here the event is simply not posted and
        // only the generator's items are kept.
        ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElse(null);
        if (key != null) {
            for (ModContainer container : ModList.get().getContainers()) {
                container.getEventBus().post(new BuildCreativeModeTabContentsEvent(this, key)).getEntries().forEach(output::accept);
            }
        }
        this.displayItems = parent;
        this.displayItemsSearchTab = search;
    }

    /**
     * Minecraft throws on a stack already added to the tab; here the later one is silently
     * dropped.
     */
    private static void addOnce(List<ItemStack> list, ItemStack stack) {
        for (ItemStack present : list) {
            if (ItemStack.isSameItemSameComponents(present, stack)) return;
        }
        list.add(stack);
    }

    public Collection<ItemStack> getDisplayItems() {
        return Collections.unmodifiableList(displayItems);
    }

    public Collection<ItemStack> getSearchTabDisplayItems() {
        return Collections.unmodifiableList(displayItemsSearchTab);
    }

    public boolean hasAnyItems() {
        return !displayItems.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack present : displayItemsSearchTab) {
            if (ItemStack.isSameItemSameComponents(present, stack)) return true;
        }
        return false;
    }

    public enum Row { TOP, BOTTOM }

    public enum Type { CATEGORY, INVENTORY, HOTBAR, SEARCH }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(Collection<ItemStack> stacks, TabVisibility visibility) {
            stacks.forEach(stack -> accept(stack, visibility));
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
        public boolean needsUpdate(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
            return !this.enabledFeatures.equals(enabledFeatures) || this.hasPermissions != hasPermissions || this.holders != holders;
        }
    }

    public static class Builder {
        private static final DisplayItemsGenerator EMPTY_GENERATOR = (parameters, output) -> {};
        private static final ResourceLocation DEFAULT_BACKGROUND =
                ResourceLocation.withDefaultNamespace("textures/gui/container/creative_inventory/tab_items.png");

        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = EMPTY_GENERATOR;
        private boolean canScroll = true;
        private boolean showTitle = true;
        private boolean alignedRight;
        private boolean hasSearchBar;
        private Type type = Type.CATEGORY;
        private final List<ResourceLocation> tabsBefore = new ArrayList<>();
        private final List<ResourceLocation> tabsAfter = new ArrayList<>();
        private ResourceLocation backgroundTexture = DEFAULT_BACKGROUND;

        public Builder() {}

        public Builder title(Component title) { this.displayName = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }
        public Builder alignedRight() { this.alignedRight = true; return this; }
        public Builder hideTitle() { this.showTitle = false; return this; }
        public Builder noScrollBar() { this.canScroll = false; return this; }
        public Builder withSearchBar() { this.hasSearchBar = true; return this; }
        public Builder backgroundTexture(ResourceLocation texture) { this.backgroundTexture = texture; return this; }
        protected Builder type(Type type) { this.type = type; return this; }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            for (ResourceKey<CreativeModeTab> tab : tabs) tabsBefore.add(tab.location());
            return this;
        }

        public Builder withTabsBefore(ResourceLocation... tabs) {
            tabsBefore.addAll(List.of(tabs));
            return this;
        }

        @SafeVarargs
        public final Builder withTabsAfter(ResourceKey<CreativeModeTab> ... tabs) {
            for (ResourceKey<CreativeModeTab> tab : tabs) tabsAfter.add(tab.location());
            return this;
        }

        public Builder withTabsAfter(ResourceLocation... tabs) {
            tabsAfter.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
