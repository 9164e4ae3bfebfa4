/*
 * Plays an endless-looking demo of a hull armor block being shelled: after the base plate and the
 * single armor block at (1,1,1) appear, 50 cycles each fire an AP shot from a different side. Each
 * cycle creates the shot entity, then moves it along a lerped arc one tick at a time with flame
 * and smoke trails. On arrival it discards the shot, bursts lava and crit particles off the struck
 * face, plays a block-break effect and pauses before the next cycle. Every position, pitch and
 * particle is computed while the scene is built and captured into the queued instructions, so
 * nothing is recalculated during playback.
 */
package com.lordavan.create_armored_constructs.client.tooltip;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot.APShotProjectile;

public class HullArmorPonderStoryBoard implements PonderStoryBoard {

    /**
     * Each cycle idles FLIGHT_TICKS + 1 + IMPACT_HOLD_TICKS + RESTORE_TICKS = 16 + 1 + 20 + 30 =
     * 67 ticks, so the 50 cycles run 3350 ticks after the 30-tick intro.
     */
    private static final int CYCLE_COUNT = 50;
    private static final int FLIGHT_TICKS = 16;
    private static final int IMPACT_HOLD_TICKS = 20;
    private static final int RESTORE_TICKS = 30;

    @Override
    public void program(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("hull_boron_snow", "Boron Snow Hull Armor");
        scene.configureBasePlate(0, 0, 3);
        scene.scaleSceneView(0.55f);
        scene.showBasePlate();
        scene.idle(10);

        BlockPos armorPos = new BlockPos(1, 1, 1);
        scene.world().showSection(util.select().position(armorPos), Direction.DOWN);
        scene.idle(20);

        scene.addKeyframe();

        Direction[] faces = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

        // Faces rotate NORTH, EAST, SOUTH, WEST, so cycle 0 hits north, cycle 5 hits east, and so
        // on.
        for (int i = 0; i < CYCLE_COUNT; i++) {
            Direction face = faces[i % 4];
            Vec3 armorCenter = new Vec3(
                armorPos.getX() + 0.5, armorPos.getY() + 0.5, armorPos.getZ() + 0.5);
            // Start point is four blocks out along the face; for NORTH (step z = -1) this is (1.5,
            // 1.5, -2.5).
            Vec3 launchPos = armorCenter.add(
                face.getStepX() * 4.0, 0, face.getStepZ() * 4.0);

            final Vec3 finalLaunchPos = launchPos;
            // The shot is built by a factory the scene runs later, so it captures only the final
            // launch point and face, plus a starting pitch of -20 to match the first flight step.
            ElementLink<EntityElement> projectile = scene.world().createEntity(
                level -> {
                    APShotProjectile proj = new APShotProjectile(CBCEntityTypes.AP_SHOT.get(), level);
                    proj.setPos(finalLaunchPos.x, finalLaunchPos.y, finalLaunchPos.z);
                    proj.setYRot(rotationForFace(face));
                    proj.setXRot(-20.0f);
                    return proj;
                });

            // Inclusive bound gives 17 steps, with progress running 0, 1/16 … 1, so the last step
            // sits exactly on the armor centre.
            for (int t = 0; t <= FLIGHT_TICKS; t++) {
                float progress = (float) t / FLIGHT_TICKS;
                // Sine lift is 0 at both ends and peaks at 0.4 blocks when progress is 0.5, giving
                // a shallow hump.
                double arcHeight = 0.4 * Math.sin(progress * Math.PI);
                Vec3 currentPos = finalLaunchPos.lerp(armorCenter, progress)
                    .add(0, arcHeight, 0);
                // Pitch goes from -20 at launch through 0 at the apex to +20 on arrival, following
                // the arc's slope.
                float pitch = (float) (-20.0 * Math.cos(progress * Math.PI));

                // Values for this step are captured now; the queued change applies them when
                // playback reaches this tick.
                scene.world().modifyEntity(projectile, entity -> {
                    entity.setPos(currentPos.x, currentPos.y, currentPos.z);
                    entity.setYRot(rotationForFace(face));
                    entity.setXRot(pitch);
                });

                // Trail particles get a small velocity along the flight direction, which is
                // opposite the face's step vector.
                scene.effects().emitParticles(currentPos,
                    scene.effects().simpleParticleEmitter(
                        net.minecraft.core.particles.ParticleTypes.SMALL_FLAME,
                        new Vec3(-face.getStepX() * 0.02, 0,
                            -face.getStepZ() * 0.02)),
                    1.0f, 1);

                scene.effects().emitParticles(currentPos,
                    scene.effects().simpleParticleEmitter(
                        net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        new Vec3(-face.getStepX() * 0.03, 0.005,
                            -face.getStepZ() * 0.03)),
                    1.0f, 1);

                // One idle per step is what spaces the queued moves a tick apart; without it all
                // 17 moves would fire at once.
                scene.idle(1);
            }

            // The shot is removed before the impact particles so it isn't left embedded in the
            // block.
            scene.world().modifyEntity(projectile, entity -> entity.discard());

            // Impact bursts start half a block from the centre, on the struck face, and fly back
            // out along that face's direction.
            scene.effects().emitParticles(armorCenter.add(face.getStepX() * 0.5, 0, face.getStepZ() * 0.5),
                scene.effects().simpleParticleEmitter(
                    net.minecraft.core.particles.ParticleTypes.LAVA,
                    new Vec3(face.getStepX() * 0.08, 0.06,
                        face.getStepZ() * 0.08)),
                15.0f, 1);

            scene.effects().emitParticles(armorCenter.add(face.getStepX() * 0.5, 0, face.getStepZ() * 0.5),
                scene.effects().simpleParticleEmitter(
                    net.minecraft.core.particles.ParticleTypes.CRIT,
                    new Vec3(face.getStepX() * 0.06, 0.04,
                        face.getStepZ() * 0.06)),
                15.0f, 1);

            // Block-break effect at the armor position on impact
            scene.addInstruction(s ->
                s.getWorld().levelEvent(2001, armorPos,
                    net.minecraft.world.level.block.Block.getId(
                        s.getWorld().getBlockState(armorPos))));

            scene.idle(IMPACT_HOLD_TICKS);
            scene.idle(RESTORE_TICKS);
        }

        scene.markAsFinished();
    }

    /**
     * Yaw for a shot coming in from the given side; the default branch is never hit by the four
     * faces used above.
     */
    private static float rotationForFace(Direction face) {
        return switch (face) {
            case NORTH -> 180;
            case SOUTH -> 0;
            case WEST -> 90;
            case EAST -> -90;
            default -> 0;
        };
    }
}
