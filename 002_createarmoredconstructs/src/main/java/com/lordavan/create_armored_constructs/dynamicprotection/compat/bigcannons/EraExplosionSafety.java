/*
 * Hooks server-side explosion detonations so that reactive platforms both shield nearby blocks and
 * survive their own charges. shieldExternalBlast runs for every explosion first. It lets live
 * platforms next to affected blocks intercept the blast, spend a slot per part, and strike the
 * blocks they cover from the affected list. After that, an explosion whose source entity carries a
 * platform position and tick from the last tick spares that platform and the block behind it.
 * protectsContact holds that contact rule.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactContext;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactService;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ImpactResolution;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ThreatProfile;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraActivationPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = "arcon")
public final class EraExplosionSafety {
    private EraExplosionSafety() {}

    /**
     * One part of one platform, so each part activates at most once per blast.
     */
    private record Mount(BlockPos pos, int part) {}

    /**
     * True only when all of these hold: the source's persistent data names a platform and a tick,
     * and the tag is at most the TTL old. The TTL is the config value when "arcon_unknown_source"
     * is present, and 2 ticks otherwise. The block there must still be a platform, and target must
     * be the platform itself or the block opposite its FACING. For example, tagged at tick 100 and
     * checked at 102 gives age 2, which is accepted.
     */
    public static boolean protectsContact(Entity source, BlockPos target) {
        CompoundTag data = source.getPersistentData();
        if (!data.contains("arcon_era_platform") || !data.contains("arcon_era_platform_tick")) return false;
        long age = source.level().getGameTime() - data.getLong("arcon_era_platform_tick");
        int ttl = data.contains("arcon_unknown_source")
                ? ArconConfigs.server().unknownProjectiles.contextTtlTicks.get() : 2;
        // A negative age means the recorded tick lies in the future, and it is rejected.
        if (age < 0 || age > ttl) return false;
        BlockPos platform = BlockPos.of(data.getLong("arcon_era_platform"));
        BlockState state = source.level().getBlockState(platform);
        return state.getBlock() instanceof DynamicProtectionBlock
                && (target.equals(platform)
                || target.equals(platform.relative(state.getValue(DynamicProtectionBlock.FACING).getOpposite())));
    }

    @SubscribeEvent
    public static void detonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide || !ArconConfigs.server().dynamicProtection.enabled.get()) return;
        shieldExternalBlast(event);
        Entity source = event.getExplosion().getDirectSourceEntity();
        if (source == null || !source.getPersistentData().contains("arcon_era_platform")
                || !source.getPersistentData().contains("arcon_era_platform_tick")) return;
        long elapsed = event.getLevel().getGameTime() - source.getPersistentData().getLong("arcon_era_platform_tick");
        // The detonation path takes only elapsed 0 or 1, narrower than the TTL protectsContact
        // allows.
        if (elapsed < 0 || elapsed > 1) return;
        event.getAffectedBlocks().removeIf(pos -> protectsContact(source, pos));
    }

    private static void shieldExternalBlast(ExplosionEvent.Detonate event) {
        Explosion explosion = event.getExplosion();
        if (explosion.radius() <= 0.0f) return;
        Level level = event.getLevel();
        Map<BlockPos, DynamicProtectionBlockEntity> mounts = new HashMap<>();
        // Gathers platforms with at least one alive slot on each affected block and its six
        // neighbours. hasChunkAt keeps unloaded chunks out, and the map removes duplicates.
        for (BlockPos center : event.getAffectedBlocks()) {
            for (Direction direction : Direction.values()) {
                BlockPos mountPos = center.relative(direction);
                if (!level.hasChunkAt(mountPos) || !(level.getBlockEntity(mountPos) instanceof DynamicProtectionBlockEntity era) || era.countAliveSlots() <= 0) continue;
                mounts.put(mountPos.immutable(), era);
            }
            if (level.hasChunkAt(center) && level.getBlockEntity(center) instanceof DynamicProtectionBlockEntity era && era.countAliveSlots() > 0) {
                mounts.put(center.immutable(), era);
            }
        }
        Map<Mount, ImpactResolution> activated = new HashMap<>();
        Map<BlockPos, VoxelShape> shapes = new HashMap<>();
        // Each shape is fetched once, because every target ray is clipped against every mount.
        mounts.forEach((mountPos, mount) -> shapes.put(mountPos, mount.getBlockState().getShape(level, mountPos)));
        Set<Mount> destroyed = new HashSet<>();
        Set<BlockPos> protectedBlocks = new HashSet<>();
        Vec3 center = explosion.center();
        Entity sourceEntity = explosion.getDirectSourceEntity();
        // Sourceless explosions get a random impact id.
        UUID impactId = sourceEntity == null ? UUID.randomUUID() : sourceEntity.getUUID();
        for (BlockPos target : List.copyOf(event.getAffectedBlocks())) {
            Vec3 targetCenter = Vec3.atCenterOf(target);
            for (var entry : mounts.entrySet()) {
                BlockPos mountPos = entry.getKey();
                DynamicProtectionBlockEntity mount = entry.getValue();
                BlockState mountState = mount.getBlockState();
                BlockHitResult hit = shapes.get(mountPos).clip(center, targetCenter, mountPos);
                // The ray from the blast centre to the target's centre counts only if it enters
                // through the platform's FACING face.
                if (hit == null || hit.getDirection() != mountState.getValue(DynamicProtectionBlock.FACING)) continue;
                int part = mount.impactPartAt(hit.getLocation());
                if (part < 0) continue;
                Mount key = new Mount(mountPos, part);
                EraImpactContext context = new EraImpactContext(mountPos, mountState, mount.getAttachmentOffset(), hit.getLocation(), impactId, level.getGameTime());
                var profile = mount.impactProfile(part); int candidateMask = mount.impactMask(part); int candidateSector = context.sector(profile);
                ImpactResolution resolution = activated.get(key);
                // Before a part has activated, the hit sector must exist and have its bit set in
                // the part's live mask.
                if (resolution == null && (candidateSector < 0 || (candidateMask & (1 << candidateSector)) == 0)) continue;
                if (resolution == null) {
                    Vec3 incoming = hit.getLocation().subtract(center).normalize();
                    // This is the cosine between the incoming direction and the inward face
                    // normal, clamped at 0. A head-on blast gives 1.
                    double cosine = Math.max(0.0, incoming.dot(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).reverse()));
                    // Only the explosion radius and the cosine are non-zero in this generic
                    // explosive threat.
                    ThreatProfile threat = new ThreatProfile(ResourceLocation.parse("arcon:generic_explosive"),
                            0.0, 0.0, explosion.radius(), 0.0, 0.0, 0.0, cosine);
                    resolution = EraImpactService.resolve(profile, candidateMask, context, threat); if (!resolution.activated()) continue;
                    // The resolution is cached, so later targets behind the same part reuse it
                    // without spending another slot.
                    activated.put(key, resolution); mount.consumeImpactPart(part); if (resolution.destroyPlatform()) destroyed.add(key);
                    if (level instanceof ServerLevel serverLevel) EraActivationPayload.send(serverLevel, hit.getLocation());
                }
                double residual = resolution.residual().explosivePower();
                // A target is shielded when the part survives and the target is either the mount
                // itself or more than twice the residual explosive power from the centre. For
                // example, a residual of 1.5 shields targets beyond 3.0. One shielding mount is
                // enough, hence the break.
                if (!resolution.destroyPlatform() && (target.equals(mountPos) || center.distanceTo(targetCenter) > residual * 2.0)) {
                    protectedBlocks.add(target); break;
                }
            }
        }
        // Every part that activated without being destroyed also keeps its own block.
        activated.forEach((key, resolution) -> { if (!resolution.destroyPlatform()) protectedBlocks.add(key.pos()); });
        event.getAffectedBlocks().removeIf(protectedBlocks::contains);
        // Parts are destroyed only after every target is checked, so all targets in this blast saw
        // the same mounts and cached shapes.
        destroyed.forEach(key -> { if (level.getBlockEntity(key.pos()) instanceof DynamicProtectionBlockEntity era) era.destroyImpactPart(key.part()); });
    }
}
