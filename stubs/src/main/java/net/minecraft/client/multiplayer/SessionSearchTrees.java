// Stand-in for Minecraft's SessionSearchTrees (not the real class): keeps, per key, the item list last
// indexed for names/tooltips and for tags, and answers plain substring searches over them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class SessionSearchTrees {
    private final Map<Key, List<ItemStack>> tooltipIndexes = new ConcurrentHashMap<>();
    private final Map<Key, List<ItemStack>> tagIndexes = new ConcurrentHashMap<>();

    public void updateCreativeTooltips(HolderLookup.Provider registries, List<ItemStack> items, Key key) {
        tooltipIndexes.put(key, List.copyOf(items));
    }

    public void updateCreativeTags(List<ItemStack> items, Key key) {
        tagIndexes.put(key, List.copyOf(items));
    }

    public List<ItemStack> getTooltipIndex(Key key) {
        return tooltipIndexes.getOrDefault(key, List.of());
    }

    public List<ItemStack> getTagIndex(Key key) {
        return tagIndexes.getOrDefault(key, List.of());
    }

    /** Items of the key's tooltip index whose hover name contains the query (case-insensitive). */
    public List<ItemStack> searchByName(Key key, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack stack : getTooltipIndex(key)) {
            if (stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) result.add(stack);
        }
        return result;
    }

    public static class Key {
    }
}
