/*
 * Keeps one chunk's thermal records keyed by packed block position, the set of heat-source
 * positions, an indexed flag and a source signature, and round-trips them through NBT. Each record
 * is saved as its own tag with a "pos" key added. Loading clears both collections first, so a
 * reused instance never merges old and new data, and missing keys read as false, zero or empty.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** Per-chunk sparse block records, source positions and the source signature. */
public final class ChunkThermalStore implements INBTSerializable<CompoundTag> {
    public final Long2ObjectOpenHashMap<ArmorThermalRecord> records = new Long2ObjectOpenHashMap<>();
    public final LongOpenHashSet sources = new LongOpenHashSet();
    public boolean indexed;
    public long sourceSignature;

    @Override public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag result = new CompoundTag();
        result.putInt("version", 1);
        result.putBoolean("indexed", indexed);
        result.putLong("sourceSignature", sourceSignature);
        result.putLongArray("sources", sources.toLongArray());
        ListTag entries = new ListTag();
        records.long2ObjectEntrySet().forEach(entry -> {
            CompoundTag tag = entry.getValue().save();
            tag.putLong("pos", entry.getLongKey());
            entries.add(tag);
        });
        result.put("records", entries);
        return result;
    }

    @Override public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        records.clear();
        sources.clear();
        for (long pos : tag.getLongArray("sources")) sources.add(pos);
        indexed = tag.getBoolean("indexed");
        sourceSignature = tag.getLong("sourceSignature");
        ListTag entries = tag.getList("records", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            // Entries that repeat a pos keep the last one read.
            records.put(entry.getLong("pos"), ArmorThermalRecord.load(entry));
        }
    }
}
