// Stand-in for Copycats+' MaterialItemStorage (not the real class): the material and consumed item of each part of a multi-state copycat.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class MaterialItemStorage {
    private final Map<String, MaterialItem> items = new LinkedHashMap<>();

    public MaterialItemStorage(Set<String> properties, BlockState defaultMaterial) {
        for (String property : properties) items.put(property, new MaterialItem(defaultMaterial, ItemStack.EMPTY));
    }

    public Set<String> getAllProperties() {
        return items.keySet();
    }

    @Nullable
    public MaterialItem getMaterialItem(String property) {
        return items.get(property);
    }

    public void storeMaterialItem(String property, MaterialItem item) {
        items.put(property, item);
    }

    public static class MaterialItem {
        private BlockState material;
        private ItemStack consumedItem;

        public MaterialItem(BlockState material, ItemStack consumedItem) {
            this.material = material;
            this.consumedItem = consumedItem;
        }

        public BlockState material() {
            return material;
        }

        public ItemStack consumedItem() {
            return consumedItem;
        }

        public void setMaterial(BlockState material) {
            this.material = material;
        }

        public void setConsumedItem(ItemStack consumedItem) {
            this.consumedItem = consumedItem;
        }
    }
}
