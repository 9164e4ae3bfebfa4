// Stand-in for CBC's AbstractCannonProjectile (not the real class): a projectile that flies with gravity/drag and
// punches through blocks along its path according to its ballistic properties and the blocks' armor values.
package rbasamoyai.createbigcannons.munitions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;
import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesProvider;
import rbasamoyai.createbigcannons.config.CBCConfigs;
import rbasamoyai.createbigcannons.munitions.config.BallisticPropertiesProvider;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

public abstract class AbstractCannonProjectile extends Projectile {
    /** Most blocks a projectile may cross in one tick. */
    protected static final int MAX_BLOCKS_PER_TICK = 64;

    protected float projectileMass;
    protected boolean removeNextTick;

    protected AbstractCannonProjectile(EntityType<? extends AbstractCannonProjectile> type, Level level) {
        super(type, level);
        this.projectileMass = (float) getBallisticProperties().durabilityMass();
    }

    /** What happened to the projectile when it met a block. */
    public record ImpactResult(KinematicOutcome kinematics, boolean shouldRemove) {
        public enum KinematicOutcome {
            PENETRATE,
            STOP,
            BOUNCE
        }
    }

    // ---------------------------------------------------------------- properties

    public float getProjectileMass() {
        return projectileMass;
    }

    public void setProjectileMass(float mass) {
        this.projectileMass = Math.max(0f, mass);
    }

    /** Ballistics from the properties handler registered for this entity type, else the default. */
    protected BallisticPropertiesComponent getBallisticProperties() {
        Object properties = MunitionPropertiesHandler.getProperties(getType());
        return properties instanceof BallisticPropertiesProvider provider && provider.ballistics() != null
            ? provider.ballistics() : BallisticPropertiesComponent.DEFAULT;
    }

    // ---------------------------------------------------------------- flight

    @Override
    public void tick() {
        super.tick();
        if (removeNextTick) {
            discard();
            return;
        }
        clipAndDamage();
        if (isRemoved()) return;
        Vec3 velocity = getDeltaMovement();
        setPos(position().add(velocity));
        setDeltaMovement(velocity.add(getForces(position(), velocity)));
    }

    /** Per-tick change of velocity: gravity (unless no-gravity) plus drag against the motion. */
    protected Vec3 getForces(Vec3 position, Vec3 velocity) {
        BallisticPropertiesComponent ballistics = getBallisticProperties();
        double speed = velocity.length();
        Vec3 forces = isNoGravity() ? Vec3.ZERO : new Vec3(0, ballistics.gravity(), 0);
        if (speed > 1.0e-9 && ballistics.drag() > 0) {
            double drag = ballistics.drag() * (ballistics.isQuadraticDrag() ? speed : 1.0);
            drag = Math.min(drag, 1.0);
            forces = forces.add(velocity.scale(-drag));
        }
        return forces;
    }

    /**
     * Walks the blocks and entities on this tick's path in order and resolves each contact:
     * penetrated blocks are broken (server side) and the flight goes on, a stop or bounce ends the walk.
     */
    protected void clipAndDamage() {
        Level level = level();
        Vec3 start = position();
        Vec3 velocity = getDeltaMovement();
        if (velocity.lengthSqr() < 1.0e-12) return;
        Vec3 end = start.add(velocity);
        ProjectileContext context = new ProjectileContext(this);

        List<HitResult> hits = new ArrayList<>();
        for (BlockPos pos : blocksOnPath(start, end)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;
            BlockHitResult hit = shape.clip(start, end, pos);
            if (hit != null) hits.add(hit);
        }
        AABB sweep = getBoundingBox().expandTowards(velocity).inflate(1.0);
        for (Entity entity : level.getEntities(this, sweep, this::canHitEntity)) {
            Optional<Vec3> clip = entity.getBoundingBox().inflate(0.3).clip(start, end);
            clip.ifPresent(point -> hits.add(new EntityHitResult(entity, point)));
        }
        hits.sort(Comparator.comparingDouble(h -> h.getLocation().distanceToSqr(start)));

        for (HitResult hit : hits) {
            if (isRemoved()) return;
            if (hit instanceof BlockHitResult blockHit) {
                BlockPos pos = blockHit.getBlockPos();
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) continue;
                ImpactResult result = calculateBlockPenetration(context, state, blockHit);
                context.addHitBlock(pos);
                boolean remove = onImpact(blockHit, result, context) || result.shouldRemove();
                switch (result.kinematics()) {
                    case PENETRATE -> {
                        if (!level.isClientSide) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                    case STOP -> {
                        setPos(blockHit.getLocation());
                        setDeltaMovement(Vec3.ZERO);
                    }
                    case BOUNCE -> {
                        setPos(blockHit.getLocation());
                        Direction face = blockHit.getDirection();
                        Vec3 v = getDeltaMovement();
                        Vec3 reflected = switch (face.getAxis()) {
                            case X -> new Vec3(-v.x, v.y, v.z);
                            case Y -> new Vec3(v.x, -v.y, v.z);
                            case Z -> new Vec3(v.x, v.y, -v.z);
                        };
                        setDeltaMovement(reflected.scale(0.5));
                    }
                }
                if (remove) {
                    discard();
                    return;
                }
                if (result.kinematics() != ImpactResult.KinematicOutcome.PENETRATE) return;
            } else if (hit instanceof EntityHitResult entityHit) {
                if (onHitEntity(entityHit.getEntity(), context)) {
                    discard();
                    return;
                }
            }
        }
    }

    /** Block positions crossed by the segment, in order (3D DDA). */
    protected static List<BlockPos> blocksOnPath(Vec3 start, Vec3 end) {
        List<BlockPos> result = new ArrayList<>();
        int x = (int) Math.floor(start.x), y = (int) Math.floor(start.y), z = (int) Math.floor(start.z);
        int ex = (int) Math.floor(end.x), ey = (int) Math.floor(end.y), ez = (int) Math.floor(end.z);
        double dx = end.x - start.x, dy = end.y - start.y, dz = end.z - start.z;
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double tmx = sx == 0 ? Double.POSITIVE_INFINITY : (sx > 0 ? (x + 1 - start.x) : (start.x - x)) * tdx;
        double tmy = sy == 0 ? Double.POSITIVE_INFINITY : (sy > 0 ? (y + 1 - start.y) : (start.y - y)) * tdy;
        double tmz = sz == 0 ? Double.POSITIVE_INFINITY : (sz > 0 ? (z + 1 - start.z) : (start.z - z)) * tdz;
        result.add(new BlockPos(x, y, z));
        for (int n = 0; n < MAX_BLOCKS_PER_TICK * 3 && (x != ex || y != ey || z != ez); n++) {
            if (tmx <= tmy && tmx <= tmz) { if (tmx > 1) break; x += sx; tmx += tdx; }
            else if (tmy <= tmz) { if (tmy > 1) break; y += sy; tmy += tdy; }
            else { if (tmz > 1) break; z += sz; tmz += tdz; }
            result.add(new BlockPos(x, y, z));
        }
        return result;
    }

    /**
     * Armor model: power = penetration * speed (+ a bonus above the configured speed). Unbreakable blocks stop
     * the projectile; glancing hits (|cos| below the deflection value) bounce; power at least the block's hardness
     * penetrates, costing speed (hardness / power) and mass (block toughness / projectile toughness); anything else
     * stops it.
     */
    protected ImpactResult calculateBlockPenetration(ProjectileContext context, BlockState state, BlockHitResult hit) {
        Level level = level();
        BlockPos pos = hit.getBlockPos();
        BallisticPropertiesComponent ballistics = getBallisticProperties();
        Vec3 velocity = getDeltaMovement();
        double speed = velocity.length();
        if (state.getDestroySpeed(level, pos) < 0)
            return new ImpactResult(ImpactResult.KinematicOutcome.STOP, true);

        Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
        double incidence = speed < 1.0e-9 ? 1.0 : Math.abs(velocity.scale(1.0 / speed).dot(normal));
        if (incidence < ballistics.deflection())
            return new ImpactResult(ImpactResult.KinematicOutcome.BOUNCE, false);

        BlockArmorPropertiesProvider armor = BlockArmorPropertiesHandler.getProperties(state);
        double hardness = Math.max(0.0, armor.hardness(level, state, pos, true));
        double toughness = Math.max(0.0, armor.toughness(level, state, pos, true));
        double minimum = CBCConfigs.server().munitions.minVelocityForPenetrationBonus.getF();
        double bonus = speed > minimum ? (speed - minimum) * CBCConfigs.server().munitions.penetrationBonusScale.getF() : 0.0;
        double power = ballistics.penetration() * speed + bonus;
        if (power < hardness || power <= 0)
            return new ImpactResult(ImpactResult.KinematicOutcome.STOP, true);

        double keep = hardness <= 0 ? 1.0 : Math.max(0.0, 1.0 - hardness / power);
        setDeltaMovement(velocity.scale(keep));
        double wear = toughness / Math.max(1.0e-6, ballistics.toughness());
        setProjectileMass((float) (getProjectileMass() - wear));
        boolean broken = getProjectileMass() <= 0 || keep <= 0;
        return new ImpactResult(ImpactResult.KinematicOutcome.PENETRATE, broken);
    }

    /** Called for every block contact; returns true when the projectile should be removed (e.g. it detonated). */
    protected boolean onImpact(HitResult hit, ImpactResult impact, ProjectileContext context) {
        return false;
    }

    /** Called for an entity on the path; returns true when the projectile should be removed. */
    protected boolean onHitEntity(Entity entity, ProjectileContext context) {
        return false;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return target != this && target.isAlive() && !target.isSpectator() && target != getOwner();
    }

    // ---------------------------------------------------------------- saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("ProjectileMass", projectileMass);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ProjectileMass")) projectileMass = tag.getFloat("ProjectileMass");
    }
}
