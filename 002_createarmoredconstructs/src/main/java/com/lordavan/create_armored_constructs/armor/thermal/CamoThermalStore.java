/*
 * Holds one entry per camouflage part key, pairing the visual state a record was built for with
 * that record, and saves them as an NBT list. Each saved compound is the record's own tag plus
 * "part" and "material" keys. Loading clears the map first and skips any part whose material no
 * longer takes armor damage.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** Per-element thermal/corrosion records for multi-material armor visuals such as Copycats. */
public final class CamoThermalStore implements INBTSerializable<CompoundTag> {
    public static final class Entry {
        /**
         * Mutable: scorch and advance replace it with the repainted state, so later lookups still
         * match the slot's material.
         */
        public BlockState visual;
        public final ArmorThermalRecord damage;
        public Entry(BlockState visual, ArmorThermalRecord damage) { this.visual = visual; this.damage = damage; }
    }
    public final Map<String, Entry> parts = new HashMap<>();

    @Override public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag result = new CompoundTag();
        ListTag list = new ListTag();
        parts.forEach((key, entry) -> {
            CompoundTag tag = entry.damage.save();
            tag.putString("part", key);
            tag.put("material", NbtUtils.writeBlockState(entry.visual));
            list.add(tag);
        });
        result.put("parts", list);
        return result;
    }

    @Override public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        parts.clear();
        // A missing "parts" key reads as an empty list, leaving the store empty.
        ListTag list = tag.getList("parts", Tag.TAG_COMPOUND);
        // Caps the number of loaded parts.
        for (int i = 0; i < Math.min(64, list.size()); i++) {
            CompoundTag entry = list.getCompound(i);
            BlockState state = NbtUtils.readBlockState(provider.lookupOrThrow(Registries.BLOCK),
                    entry.getCompound("material"));
            if (ArmorDamage.applies(state)) {
                parts.put(entry.getString("part"), new Entry(state, ArmorThermalRecord.load(entry)));
            }
        }
    }
}
