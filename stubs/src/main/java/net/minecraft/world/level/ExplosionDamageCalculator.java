// Stand-in for Minecraft's ExplosionDamageCalculator (not the real class): only what the arcon mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import java.util.Optional;

/**
 * Any non-empty fluid resists with a fixed 100 here rather than its own value, and entity damage
 * leaves out vanilla's factor for how much of the entity the blast can see.
 */
public class ExplosionDamageCalculator {
    public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, FluidState fluid) {
        if (state.isAir() && fluid.isEmpty()) return Optional.empty();
        float fluidResistance = fluid.isEmpty() ? 0.0F : 100.0F;
        return Optional.of(Math.max(state.getExplosionResistance(level, pos, explosion), fluidResistance));
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return true; }

    public float getKnockbackMultiplier(Entity entity) { return 1.0F; }

    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        float diameter = explosion.radius() * 2.0F;
        double dist = Math.sqrt(entity.distanceToSqr(explosion.center())) / diameter;
        double impact = (1.0 - dist);
        return impact <= 0 ? 0.0F : (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
    }
}
