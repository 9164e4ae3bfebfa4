/*
 * Reads a platform's profile id, occupancy mask and packed paint from NBT. Tags carrying
 * era_version are read directly; others are rebuilt from per-slot arrays. In both cases a blank or
 * unparseable profile id falls back to the default profile.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record EraSavedState(ResourceLocation profile, int mask, long paint) {
    public static EraSavedState read(CompoundTag tag) {
        if (tag.contains("era_version")) {
            ResourceLocation base = profileId(tag, "era_profile");
            // The mask is cut to 8 bits and the paint to 40 bits, which is 8 slots of 5 bits each.
            return new EraSavedState(base == null ? DynamicProtectionData.DEFAULT_PROFILE_ID : base,
                    tag.getInt("era_mask") & 0xff,
                    tag.getLong("era_paint") & 0xFF_FFFF_FFFFL);
        }
        // Older per-slot layout: rebuild the occupancy mask and packed 5-bit paint values
        ResourceLocation base = profileId(tag, "dp_profile");
        int[] states = tag.getIntArray(tag.contains("dp_slot_elements")
                ? "dp_slot_elements"
                : "kontakt_slot_elements");
        byte[] legacyDestroyed = tag.getByteArray(tag.contains("dp_slot_destroyed")
                ? "dp_slot_destroyed"
                : "kontakt_slot_destroyed");
        int[] paint = tag.getIntArray("dp_slot_paint");
        int mask = 0; long packedPaint = 0L;
        for (int i = 0; i < Math.min(8, states.length); i++) {
            // A slot counts as occupied when its state is non-negative and it is not flagged
            // destroyed; slots past the end of a shorter destroyed array count as intact.
            if (states[i] >= 0 && (i >= legacyDestroyed.length || legacyDestroyed[i] == 0)) mask |= 1 << i;
            // Paint is stored as value + 1 so that 0 means unpainted; e.g. slot 2 with paint 3
            // sets 4 << 10.
            if (i < paint.length && paint[i] >= 0 && paint[i] < 16) packedPaint |= (long) (paint[i] + 1) << (5 * i);
        }
        return new EraSavedState(base == null ? DynamicProtectionData.DEFAULT_PROFILE_ID : base, mask, packedPaint);
    }

    private static ResourceLocation profileId(CompoundTag tag, String name) {
        String raw = tag.getString(name);
        // tryParse returns null for a malformed id, which read treats the same as a blank one.
        return raw.isBlank() ? null : ResourceLocation.tryParse(raw);
    }
}
