// Stand-in for CBC's CBCProjectileBurst (not the real class): shrapnel bursts that break what they can pierce.
package rbasamoyai.createbigcannons.munitions.fragment_burst;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;
import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

public abstract class CBCProjectileBurst extends ProjectileBurst {
    protected CBCProjectileBurst(EntityType<? extends CBCProjectileBurst> type, Level level) {
        super(type, level);
    }

    public ProjectileBurstProperties getProperties() {
        return CBCMunitionPropertiesHandlers.PROJECTILE_BURST.getPropertiesOf(getType());
    }

    /**
     * Spawns a burst of {@code count} fragments around {@code velocity}, spread by up to {@code spread}
     * (as a fraction of the speed) in each axis. Returns null when the type is not a burst.
     */
    @Nullable
    public static ProjectileBurst spawnConeBurst(Level level, EntityType<?> type, Vec3 position, Vec3 velocity, int count, double spread) {
        Entity created = type.create(level);
        if (!(created instanceof ProjectileBurst burst)) return null;
        burst.setPos(position.x, position.y, position.z);
        RandomSource random = level.random;
        double speed = velocity.length();
        for (int i = 0; i < count; i++) {
            Vec3 jitter = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).scale(spread * speed);
            burst.addSubProjectile(position, velocity.add(jitter));
        }
        if (burst instanceof CBCProjectileBurst cbc) burst.setLifetime(cbc.getProperties().lifetime());
        level.addFreshEntity(burst);
        return burst;
    }

    /** A fragment breaks the block when its penetration reaches the block's hardness. */
    @Override
    protected void onSubProjectileHitBlock(BlockHitResult result, SubProjectile subProjectile) {
        Level level = level();
        BlockPos pos = result.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return;
        double hardness = BlockArmorPropertiesHandler.getProperties(state).hardness(level, state, pos, true);
        if (getProperties().ballistics().penetration() >= hardness) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
