// Stand-in for CBC's CustomExplosion (not the real class): explosions that edit each affected block through a hook.
package rbasamoyai.createbigcannons.remix;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jetbrains.annotations.Nullable;

public interface CustomExplosion {
    /** Called for every block the explosion reaches, with the power left at that block. */
    void editBlock(Level level, BlockPos pos, BlockState state, FluidState fluid, float power);

    /** Runs the explosion: blocks through {@link #editBlock}, then entity knockback/damage. */
    void explodeCustom();

    class Impl extends Explosion implements CustomExplosion {
        protected final Level level;
        @Nullable protected final Entity source;
        @Nullable protected final ExplosionDamageCalculator damageCalculator;
        protected final double x;
        protected final double y;
        protected final double z;
        protected final float size;
        protected final float entitySize;
        protected final boolean fire;
        protected final BlockInteraction interaction;
        protected final List<BlockPos> affectedBlocks = new ArrayList<>();
        protected final List<Entity> affectedEntities = new ArrayList<>();

        public Impl(Level level, @Nullable Entity source, @Nullable DamageSource damageSource,
                    @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z,
                    float size, float entitySize, boolean fire, BlockInteraction interaction) {
            super(level, source, damageSource, damageCalculator, x, y, z, size, fire, interaction);
            this.level = level;
            this.source = source;
            this.damageCalculator = damageCalculator;
            this.x = x;
            this.y = y;
            this.z = z;
            this.size = size;
            this.entitySize = entitySize;
            this.fire = fire;
            this.interaction = interaction;
        }

        /** Default edit: breaks the block unless the explosion keeps blocks. */
        @Override
        public void editBlock(Level level, BlockPos pos, BlockState state, FluidState fluid, float power) {
            if (interaction == BlockInteraction.KEEP || state.isAir()) return;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }

        /**
         * Sphere model: a block at distance d gets power (size - d) and is affected when that beats
         * (resistance + 0.3) * 0.3; entities within 2 * entitySize are affected. NeoForge's
         * ExplosionEvent.Detonate is posted with both (mutable) lists, then each remaining block goes through
         * {@link #editBlock} and each remaining entity is pushed away and hurt (by the given damage source, else
         * the explosion's default one) by (1 - d / (2 * entitySize)).
         */
        @Override
        public void explodeCustom() {
            affectedBlocks.clear();
            affectedEntities.clear();
            clearToBlow();
            if (size > 0) {
                int r = (int) Math.ceil(size);
                BlockPos center = BlockPos.containing(x, y, z);
                for (int dx = -r; dx <= r; dx++)
                    for (int dy = -r; dy <= r; dy++)
                        for (int dz = -r; dz <= r; dz++) {
                            BlockPos pos = center.offset(dx, dy, dz);
                            double d = Math.sqrt(pos.distToCenterSqr(x, y, z));
                            if (d > size) continue;
                            BlockState state = level.getBlockState(pos);
                            if (state.isAir()) continue;
                            float resistance = state.getExplosionResistance(level, pos, this);
                            if ((float) (size - d) <= (resistance + 0.3f) * 0.3f) continue;
                            affectedBlocks.add(pos);
                        }
            }
            float reach = entitySize * 2.0f;
            Vec3 center = new Vec3(x, y, z);
            if (reach > 0) {
                AABB box = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
                for (Entity entity : level.getEntities(source, box, e -> true)) {
                    if (entity.position().distanceTo(center) <= reach) affectedEntities.add(entity);
                }
            }
            NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, affectedBlocks, affectedEntities));
            getToBlow().addAll(affectedBlocks);
            for (BlockPos pos : List.copyOf(affectedBlocks)) {
                BlockState state = level.getBlockState(pos);
                double d = Math.sqrt(pos.distToCenterSqr(x, y, z));
                editBlock(level, pos, state, state.getFluidState(), (float) (size - d));
            }
            for (Entity entity : List.copyOf(affectedEntities)) {
                Vec3 offset = entity.position().subtract(center);
                double d = offset.length();
                double strength = reach <= 0 ? 0 : Math.max(0.0, 1.0 - d / reach);
                if (d > 1.0e-6) entity.setDeltaMovement(entity.getDeltaMovement().add(offset.scale(strength / d)));
                if (strength > 0) entity.hurt(getDamageSource(), (float) (strength * entitySize * 7.0));
            }
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }

        public float getSize() {
            return size;
        }

        public float getEntitySize() {
            return entitySize;
        }
    }
}
