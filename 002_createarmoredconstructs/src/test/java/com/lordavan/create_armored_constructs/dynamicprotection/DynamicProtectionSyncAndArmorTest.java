/*
 * Data sync: the profiles and tiers the server loaded reach a client on datapack sync and
 * are dropped when it leaves a remote server; the payload keeps tiers through their display
 * values and refuses a bad level count. CBC armor values: the platforms' hardness and
 * toughness come from their profile through the serializer registered in common setup, which
 * CBC runs for the platforms' block_armor entries; a block without one gets CBC's fallback.
 * Data load: a malformed projectile profile is dropped alone, and malformed level rules fall back
 * to empty ones.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraProjectileProfiles;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraRating;
import com.lordavan.create_armored_constructs.dynamicprotection.network.DynamicProtectionTierSyncPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;
import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesProvider;

class DynamicProtectionSyncAndArmorTest {
    private static final ResourceLocation RELIKT = ResourceLocation.fromNamespaceAndPath("arcon", "relikt");
    private final StandInLauncher.Handle host = ArconTestHost.boot();

    /** Runs the check as a client of a remote server (no server in this process), then restores the server and its data. */
    private void asRemoteClient(Runnable check) {
        MinecraftServer server = host.server();
        ServerLifecycleHooks.setCurrentServer(null);
        try {
            check.run();
        } finally {
            ServerLifecycleHooks.setCurrentServer(server);
            PreparableReloadListener.reloadNow(new DynamicProtectionData(), server.getResourceManager());
        }
    }

    private void sync() {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server().getPlayerList(), host.serverPlayer()));
    }

    @Test
    void profilesReachAClientOnDatapackSyncAndAreDroppedWhenItLeaves() {
        DynamicProtectionData.Snapshot server = DynamicProtectionData.snapshot();
        // Rated against data/arcon/era_levels/levels.json: ten thresholds give eleven levels.
        assertEquals(11, server.maxLevel());
        assertEquals(DynamicProtectionTier.LEVEL_10, server.ratings().get(RELIKT).tier());
        int before = PacketDistributor.getSent().size();
        // Next to an integrated server the client keeps the shared data as it is.
        sync();
        assertSame(server, DynamicProtectionData.snapshot());
        assertTrue(PacketDistributor.getSent().subList(before, PacketDistributor.getSent().size()).stream()
                .anyMatch(s -> s.payload() instanceof DynamicProtectionTierSyncPayload p && p.profiles().keySet().equals(server.json().keySet())));

        asRemoteClient(() -> {
            sync();
            DynamicProtectionData.Snapshot client = DynamicProtectionData.snapshot();
            assertNotSame(server, client);
            assertEquals(11, client.maxLevel());
            server.ratings().forEach((id, rated) -> {
                assertEquals(rated.tier(), client.ratings().get(id).tier(), id.toString());
                assertEquals(rated.profile(), client.ratings().get(id).profile(), id.toString());
            });
            // Leaving the remote server drops what it sent.
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(host.localPlayer()));
            assertEquals(DynamicProtectionData.DEFAULT_PROFILE_ID, DynamicProtectionData.getProtectionProfile(RELIKT).id());
        });
        assertEquals(DynamicProtectionTier.LEVEL_10, DynamicProtectionData.getResolvedProtectionProfile(RELIKT).tier());
    }

    @Test
    void payloadKeepsTiersRefusesBadLevelCountsAndTheClientDropsBadProfiles() {
        for (DynamicProtectionTier tier : DynamicProtectionTier.values()) {
            assertSame(tier, DynamicProtectionTier.fromDisplayValue(tier.displayValue()));
        }
        assertSame(DynamicProtectionTier.LEVEL_1, DynamicProtectionTier.fromDisplayValue(0));
        assertSame(DynamicProtectionTier.LEVEL_32, DynamicProtectionTier.fromDisplayValue(40));
        ResourceLocation one = ResourceLocation.fromNamespaceAndPath("era_test", "one_slot");
        ResourceLocation bad = ResourceLocation.fromNamespaceAndPath("era_test", "bad");
        String oneSlot = "{\"slots\":[{\"min_u\":0,\"max_u\":1,\"min_v\":0,\"max_v\":1}],"
                + "\"era\":{\"slot_cost\":8,\"activation\":{},\"interactions\":{},\"overmatch\":{}}}";
        assertThrows(DecoderException.class, () -> PacketDistributor.sendToPlayer(host.serverPlayer(),
                new DynamicProtectionTierSyncPayload(Map.of(), Map.of(one, oneSlot), 33)));
        asRemoteClient(() -> {
            PacketDistributor.sendToPlayer(host.serverPlayer(), new DynamicProtectionTierSyncPayload(
                    Map.of(one, DynamicProtectionTier.LEVEL_7), Map.of(one, oneSlot, bad, "{\"slots\":[]}"), 8));
            assertEquals(DynamicProtectionTier.LEVEL_7, DynamicProtectionData.getResolvedProtectionProfile(one).tier());
            assertEquals(1, DynamicProtectionData.getProtectionProfile(one).slotLayout().count());
            // The broken profile is left out, and the default stands in for the unsent snow profile.
            assertEquals(DynamicProtectionData.DEFAULT_PROFILE_ID, DynamicProtectionData.getProtectionProfile(bad).id());
            assertEquals(8, DynamicProtectionData.getDefaultProtectionProfile().slotLayout().count());
            assertEquals(8, DynamicProtectionData.snapshot().maxLevel());
        });
    }

    @Test
    void cbcArmorValuesComeFromThePlatformsProfile() {
        BlockPos pos = new BlockPos(3040, 101, 0);
        host.level().setBlock(pos, CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM.get().defaultBlockState(), 3);
        try {
            BlockState state = host.level().getBlockState(pos);
            BlockArmorPropertiesProvider armor = BlockArmorPropertiesHandler.getProperties(state);
            // An empty platform holds the default profile: CBC hardness 2, toughness 6.
            assertEquals(2.0, armor.hardness(host.level(), state, pos, true));
            ((DynamicProtectionBlockEntity) host.level().getBlockEntity(pos)).setSlotProfile(0, ResourceLocation.fromNamespaceAndPath("arcon", "arat_2"));
            assertEquals(4.0, armor.hardness(host.level(), state, pos, true));
            assertEquals(10.0, armor.toughness(host.level(), state, pos, true));
            // The compact platforms share the provider; without a platform there the default applies.
            BlockState compact = CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X2.get().defaultBlockState();
            assertSame(armor, BlockArmorPropertiesHandler.getProperties(compact));
            assertEquals(6.0, armor.toughness(host.level(), compact, pos.above(), true));
            // A block without a block_armor entry gets CBC's fallback: hardness 1, its explosion resistance as toughness.
            BlockState stone = Blocks.STONE.defaultBlockState();
            BlockArmorPropertiesProvider fallback = BlockArmorPropertiesHandler.getProperties(stone);
            assertEquals(1.0, fallback.hardness(host.level(), stone, pos, true));
            assertEquals(Blocks.STONE.getExplosionResistance(), fallback.toughness(host.level(), stone, pos, true));
        } finally {
            host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void aMalformedProjectileProfileIsDroppedAloneAndMalformedLevelsFallBackToEmpty() {
        // Parsed as DynamicProtectionData.apply parses the era_projectile_profiles and era_levels files.
        String good = "{\"match\":{\"entity\":\"minecraft:arrow\"},\"threat_type\":\"arcon:kinetic\"";
        Map<ResourceLocation, JsonElement> data = new HashMap<>();
        BiConsumer<String, String> file = (path, text) ->
                data.put(ResourceLocation.fromNamespaceAndPath("era_test", path), JsonParser.parseString(text));
        file.accept("good", good + "}");
        file.accept("bad_match_id", "{\"match\":{\"entity\":\"Bad Id!\"},\"threat_type\":\"arcon:kinetic\"}");
        file.accept("bad_threat_type", "{\"match\":{\"entity\":\"minecraft:arrow\"},\"threat_type\":\"Bad Id!\"}");
        file.accept("match_not_object", "{\"match\":\"minecraft:arrow\",\"threat_type\":\"arcon:kinetic\"}");
        file.accept("base_not_object", good + ",\"base_properties\":2}");
        assertEquals(1, EraProjectileProfiles.parse(data).size());
        assertEquals(EraRating.Rules.empty(), EraRating.Rules.parse(JsonParser.parseString("{\"thresholds\":5}")));
        assertEquals(EraRating.Rules.empty(), EraRating.Rules.parse(JsonParser.parseString("{\"thresholds\":[1,{}]}")));
    }
}
