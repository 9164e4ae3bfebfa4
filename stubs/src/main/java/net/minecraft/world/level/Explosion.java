// Stand-in for Minecraft's Explosion (not the real class): keeps its center, radius, sources and an editable list of blocks to blow up.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Explosion {
    private static final ExplosionDamageCalculator EXPLOSION_DAMAGE_CALCULATOR = new ExplosionDamageCalculator();
    private final boolean fire;
    private final Explosion.BlockInteraction blockInteraction;
    private final Level level;
    private final double x;
    private final double y;
    private final double z;
    @Nullable private final Entity source;
    private final float radius;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    @Nullable private final ParticleOptions smallExplosionParticles;
    @Nullable private final ParticleOptions largeExplosionParticles;
    @Nullable private final Holder<SoundEvent> explosionSound;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, List<BlockPos> toBlow,
                     Explosion.BlockInteraction blockInteraction, ParticleOptions small, ParticleOptions large, Holder<SoundEvent> sound) {
        this(level, source, null, null, x, y, z, radius, false, blockInteraction, small, large, sound);
        this.toBlow.addAll(toBlow);
    }

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                     Explosion.BlockInteraction blockInteraction, List<BlockPos> toBlow) {
        this(level, source, x, y, z, radius, fire, blockInteraction);
        this.toBlow.addAll(toBlow);
    }

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                     Explosion.BlockInteraction blockInteraction) {
        this(level, source, null, null, x, y, z, radius, fire, blockInteraction, null, null, null);
    }

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator damageCalculator,
                     double x, double y, double z, float radius, boolean fire, Explosion.BlockInteraction blockInteraction) {
        this(level, source, damageSource, damageCalculator, x, y, z, radius, fire, blockInteraction, null, null, null);
    }

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator damageCalculator,
                     double x, double y, double z, float radius, boolean fire, Explosion.BlockInteraction blockInteraction,
                     @Nullable ParticleOptions small, @Nullable ParticleOptions large, @Nullable Holder<SoundEvent> sound) {
        this.level = level;
        this.source = source;
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.z = z;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = damageSource == null ? level.damageSources().explosion(this) : damageSource;
        this.damageCalculator = damageCalculator == null ? EXPLOSION_DAMAGE_CALCULATOR : damageCalculator;
        this.smallExplosionParticles = small;
        this.largeExplosionParticles = large;
        this.explosionSound = sound;
    }

    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        double sx = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
        double sy = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
        double sz = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
        if (sx < 0 || sy < 0 || sz < 0) return 0.0F;
        int seen = 0;
        int total = 0;
        for (double a = 0; a <= 1; a += sx) {
            for (double b = 0; b <= 1; b += sy) {
                for (double c = 0; c <= 1; c += sz) {
                    // Samples start at the box's minimum corner; the game shifts the x and z
                    // samples by half the leftover spacing so the grid sits centered in the box.
                    Vec3 p = new Vec3(Mth.lerp(a, box.minX, box.maxX), Mth.lerp(b, box.minY, box.maxY), Mth.lerp(c, box.minZ, box.maxZ));
                    if (entity.level().clip(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType()
                            == net.minecraft.world.phys.HitResult.Type.MISS) seen++;
                    total++;
                }
            }
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }

    /** Collects the blocks the blast breaks (vanilla ray walk) and hurts the entities in range. */
    public void explode() {
        Set<BlockPos> blown = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0F * 2.0F - 1.0F;
                    double dy = j / 15.0F * 2.0F - 1.0F;
                    double dz = k / 15.0F * 2.0F - 1.0F;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float power = radius * (0.7F + level.random.nextFloat() * 0.6F);
                    double px = x, py = y, pz = z;
                    for (; power > 0.0F; power -= 0.225F) {
                        BlockPos pos = BlockPos.containing(px, py, pz);
                        if (!level.isInWorldBounds(pos)) break;
                        BlockState state = level.getBlockState(pos);
                        FluidState fluid = level.getFluidState(pos);
                        var resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, fluid);
                        if (resistance.isPresent()) power -= (resistance.get() + 0.3F) * 0.3F;
                        if (power > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, power)) blown.add(pos);
                        px += dx * 0.3F;
                        py += dy * 0.3F;
                        pz += dz * 0.3F;
                    }
                }
            }
        }
        toBlow.addAll(blown);

        float diameter = radius * 2.0F;
        AABB area = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        Vec3 center = center();
        // As NeoForge does: listeners may edit both lists before anything is hurt or removed.
        List<Entity> entities = level.getEntities(source, area);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, toBlow, entities));
        for (Entity entity : entities) {
            // Failing this check skips the entity entirely; in the game it only skips the damage,
            // and the entity is still pushed.
            if (!damageCalculator.shouldDamageEntity(this, entity)) continue;
            double dist = Math.sqrt(entity.distanceToSqr(center)) / diameter;
            if (dist > 1.0) continue;
            float amount = damageCalculator.getEntityDamageAmount(this, entity);
            if (amount > 0) entity.hurt(damageSource, amount);
            if (entity instanceof Player player && !player.isSpectator()) {
                // No motion is added to any entity here; the game adds the push to each entity's
                // velocity, scales it by getSeenPercent and knockback resistance, and leaves
                // flying creative players out of hitPlayers.
                Vec3 push = entity.position().subtract(center).normalize().scale((1.0 - dist) * damageCalculator.getKnockbackMultiplier(entity));
                hitPlayers.put(player, push);
            }
        }
    }

    /** Removes the collected blocks (dropping their loot) and lights fires when the blast is fiery. */
    public void finalizeExplosion(boolean spawnParticles) {
        // spawnParticles is ignored and neither particles nor sound are made; the game shows them
        // on the client.
        if (interactsWithBlocks()) {
            // The list is not shuffled and equal drops are not merged before popping, as the game
            // does.
            for (BlockPos pos : new ArrayList<>(toBlow)) {
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) continue;
                if (level instanceof ServerLevel server && state.getBlock().dropFromExplosion(this)
                        && blockInteraction != BlockInteraction.TRIGGER_BLOCK) {
                    var be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
                    for (ItemStack drop : Block.getDrops(state, server, pos, be, source, ItemStack.EMPTY)) {
                        if (blockInteraction != BlockInteraction.DESTROY_WITH_DECAY || level.random.nextFloat() <= 1.0F / radius) {
                            Block.popResource(level, pos, drop);
                        }
                    }
                }
                if (blockInteraction != BlockInteraction.TRIGGER_BLOCK) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    state.getBlock().wasExploded(level, pos, this);
                }
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                    level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                }
            }
        }
    }

    public boolean interactsWithBlocks() { return blockInteraction != BlockInteraction.KEEP; }

    public boolean canTriggerBlocks() { return blockInteraction == BlockInteraction.TRIGGER_BLOCK; }

    public Explosion.BlockInteraction getBlockInteraction() { return blockInteraction; }

    public DamageSource getDamageSource() { return damageSource; }

    public ExplosionDamageCalculator getDamageCalculator() { return damageCalculator; }

    public Map<Player, Vec3> getHitPlayers() { return hitPlayers; }

    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        // Only a living direct source counts here; the game also follows a primed TNT's owner and
        // a projectile's owner.
        if (source instanceof LivingEntity living) return living;
        return null;
    }

    @Nullable
    public Entity getDirectSourceEntity() { return source; }

    public void clearToBlow() { toBlow.clear(); }

    public List<BlockPos> getToBlow() { return toBlow; }

    public Vec3 center() { return new Vec3(x, y, z); }

    public Vec3 getPosition() { return center(); }

    public float radius() { return radius; }

    public boolean isFire() { return fire; }

    @Nullable public ParticleOptions getSmallExplosionParticles() { return smallExplosionParticles; }

    @Nullable public ParticleOptions getLargeExplosionParticles() { return largeExplosionParticles; }

    @Nullable public Holder<SoundEvent> getExplosionSound() { return explosionSound; }

    public Level getLevel() { return level; }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
