/*
 * Carries the server's ERA profile table to clients, with each profile id, its text and its tier,
 * plus a maximum level. The encoder writes the level count, then the profile count, then for each
 * entry its id, string and tier display value. The decoder reads in exactly that order, rejects
 * out-of-range counts and builds unmodifiable maps. On the client the handler defers to the main
 * thread, installs the data into DynamicProtectionData and then refreshes EraContraptionClient.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.network;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionTier;
import com.lordavan.create_armored_constructs.dynamicprotection.client.EraContraptionClient;

import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DynamicProtectionTierSyncPayload(
        Map<ResourceLocation, DynamicProtectionTier> tiers,
        Map<ResourceLocation, String> profiles,
        int maxLevel
) implements CustomPacketPayload {
    public static final Type<DynamicProtectionTierSyncPayload> TYPE = new Type<>(ResourceLocation.parse("arcon:era_profiles"));
    public static final StreamCodec<FriendlyByteBuf, DynamicProtectionTierSyncPayload> STREAM_CODEC = StreamCodec.of((b, p) -> {
        b.writeVarInt(p.maxLevel);
        b.writeVarInt(p.profiles.size());
        p.profiles.forEach((id, json) -> {
            b.writeResourceLocation(id);
            b.writeUtf(json, Short.MAX_VALUE);
            // Only profile keys are iterated, so a tier with no matching profile is never sent,
            // and a profile with no tier entry goes out as LEVEL_1; every decoded profile
            // therefore has a tier.
            b.writeVarInt(p.tiers.getOrDefault(id, DynamicProtectionTier.LEVEL_1).displayValue());
        });
    }, b -> {
        int maxLevel = b.readVarInt();
        // The level count must lie in 1..32, or decoding fails before anything else is read; for
        // example, a value of 0 or 33 throws.
        if (maxLevel < 1 || maxLevel > 32) throw new DecoderException("Invalid ERA level count");
        int size = b.readVarInt();
        // Capping the count at 256 stops a malformed size from driving a very long read loop.
        if (size < 0 || size > 256) throw new DecoderException("Invalid ERA profile count");
        Map<ResourceLocation, String> profiles = new HashMap<>();
        Map<ResourceLocation, DynamicProtectionTier> tiers = new HashMap<>();
        for (int i = 0; i < size; i++) {
            ResourceLocation id = b.readResourceLocation();
            // A duplicate id later in the stream overwrites the earlier profile and tier, so the
            // maps can end up smaller than size.
            profiles.put(id, b.readUtf(Short.MAX_VALUE));
            tiers.put(id, DynamicProtectionTier.fromDisplayValue(b.readVarInt()));
        }
        return new DynamicProtectionTierSyncPayload(Map.copyOf(tiers), Map.copyOf(profiles), maxLevel);
    });
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * Profiles are applied before refreshProfiles so the refresh reads the new table rather than
     * the old one.
     */
    public static void handleClient(DynamicProtectionTierSyncPayload p, IPayloadContext context) { context.enqueueWork(() -> { DynamicProtectionData.applySynchronizedProfiles(p.profiles, p.tiers, p.maxLevel); EraContraptionClient.refreshProfiles(); }); }
}
