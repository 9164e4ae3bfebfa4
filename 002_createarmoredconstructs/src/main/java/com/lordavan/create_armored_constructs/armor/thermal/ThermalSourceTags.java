/*
 * Defines the two block tags for normal and strong heat sources and a 64-bit fingerprint of their
 * current contents plus five heat-output config values. signature() builds the fingerprint lazily
 * and keeps it in a static field, while invalidate() clears that field so the next read rebuilds
 * it. Until invalidate runs, later tag reloads or config edits do not change the returned value.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.config.ArconConfigs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Block tags marking normal and strong external heat sources. */
public final class ThermalSourceTags {

    /**
     * Tag id arcon:thermal_sources; its members are hashed with a "normal:" prefix.
     */
    public static final TagKey<Block> NORMAL = TagKey.create(Registries.BLOCK,
            ResourceLocation.parse("arcon:thermal_sources"));

    /**
     * Members are hashed with a "strong:" prefix, so a block in both tags contributes two distinct
     * entries.
     */
    public static final TagKey<Block> STRONG = TagKey.create(Registries.BLOCK,
            ResourceLocation.parse("arcon:strong_thermal_sources"));

    /** Cached tag/config fingerprint; 0 means recompute on the next read. */
    private static long signature;

    private ThermalSourceTags() {
    }

    /** Drops the fingerprint cache. */
    public static void invalidate() {
        signature = 0L;
    }

    /**
     * Content signature of the tags plus every heat-output config; it changes whenever
     * tag contents or heat outputs change. Never returns 0.
     */
    public static long signature() {
        if (signature != 0L) {
            return signature;
        }
        // Names are hashed in lexicographic order so the fingerprint is deterministic across
        // JVMs and reload orders.
        List<String> names = new ArrayList<>();
        var blocks = BuiltInRegistries.BLOCK;
        blocks.getTag(NORMAL).ifPresent(t -> t.forEach(h ->
                names.add("normal:" + blocks.getKey(h.value()))));
        blocks.getTag(STRONG).ifPresent(t -> t.forEach(h ->
                names.add("strong:" + blocks.getKey(h.value()))));
        Collections.sort(names);
        // Every character of every sorted name is mixed in by xor then multiply; an empty or
        // missing tag adds nothing, leaving only the config values to vary the result.
        long h = 0xcbf29ce484222325L;
        for (String s : names) {
            for (int i = 0; i < s.length(); i++) {
                h = (h ^ s.charAt(i)) * 1099511628211L;
            }
        }
        // Fold in the heat-output configs as well.
        var ex = ArconConfigs.server().externalHeat;
        // Each config double is folded in as its raw 64-bit pattern, so any change in value, even
        // the sign of a zero, alters the hash.
        h = (h ^ Double.doubleToLongBits(ex.taggedHeatOutput.get())) * 1099511628211L;
        h = (h ^ Double.doubleToLongBits(ex.strongTaggedHeatOutput.get())) * 1099511628211L;
        h = (h ^ Double.doubleToLongBits(ex.lavaHeatOutput.get())) * 1099511628211L;
        h = (h ^ Double.doubleToLongBits(ex.fireHeatOutput.get())) * 1099511628211L;
        h = (h ^ Double.doubleToLongBits(ex.campfireHeatOutput.get())) * 1099511628211L;
        // A computed 0 is mapped to 1 because 0 marks the cache as empty and would force a rebuild
        // on every call.
        return signature = (h == 0L ? 1L : h);
    }
}
