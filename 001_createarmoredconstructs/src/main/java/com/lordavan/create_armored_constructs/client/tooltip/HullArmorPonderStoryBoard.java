/*
 * Scripts a Ponder scene in which one armour block at (1,1,1) is shot 50 times, with the struck
 * side cycling north, east, south, west. Each shot spawns a real projectile entity four blocks out
 * on that side. It moves the entity tick by tick along a straight line lifted by a sine arc while
 * its pitch swings from -20 to 20 degrees. The shot then removes the entity, emits sparks and
 * block-break particles, and pauses. Each shot lasts 17 flight ticks plus 50 pause ticks, so the
 * loop runs 3350 ticks after a 30-tick intro.
 */
package com.lordavan.create_armored_constructs.client.tooltip;

import com.lordavan.create_armored_constructs.cannon.ArconBopsProjectile;
import com.lordavan.create_armored_constructs.cannon.ArconEntityTypes;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Ponder 轮播演示：装甲炮弹从四个方向轮流轰击硬化防御板，共 50 发。
 *
 * <ul>
 *   <li>使用真实的 {@link ArconBopsProjectile} 实体</li>
 *   <li>飞行时长 16 tick，包含抛物线轨迹与俯仰角</li>
 * </ul>
 */
public class HullArmorPonderStoryBoard implements PonderStoryBoard {

    private static final int CYCLE_COUNT = 50;
    // 飞行时长（tick）
    private static final int FLIGHT_TICKS = 16;
    // 命中后停留时长（tick）
    private static final int IMPACT_HOLD_TICKS = 20;
    // 下一发之前的间隔（tick）
    private static final int RESTORE_TICKS = 30;

    @Override
    public void program(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("hull_boron_brown", "Boron Brown Hull Armor");
        scene.configureBasePlate(0, 0, 3);
        scene.scaleSceneView(0.55F);
        scene.showBasePlate();
        scene.idle(10);

        BlockPos armorPos = new BlockPos(1, 1, 1);
        scene.world().showSection(util.select().position(armorPos), Direction.DOWN);
        scene.idle(20);
        scene.addKeyframe();

        Direction[] faces = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

        for (int cycle = 0; cycle < CYCLE_COUNT; cycle++) {
            Direction face = faces[cycle % faces.length];

            // For NORTH the step is z = -1, so the shot starts at (1.5, 1.5, -2.5) and travels to
            // the block centre.
            Vec3 armorCenter = new Vec3(armorPos.getX() + 0.5, armorPos.getY() + 0.5, armorPos.getZ() + 0.5);
            // 从防御板该侧 4 格处发射
            Vec3 launchPos = armorCenter.add(face.getStepX() * 4.0, 0.0, face.getStepZ() * 4.0);

            ElementLink<EntityElement> projectileLink = scene.world().createEntity(level -> {
                ArconBopsProjectile entity = new ArconBopsProjectile(
                        ArconEntityTypes.BOPS_PROJECTILE.get(), level);
                entity.setPos(launchPos.x, launchPos.y, launchPos.z);
                entity.setYRot(rotationForFace(face));
                // This matches the pitch the flight loop computes at t = 0.
                entity.setXRot(-20.0F);
                return entity;
            });

            // t runs from 0 to 16 inclusive, giving 17 positions, so the last one lands on the
            // block centre.
            for (int t = 0; t <= FLIGHT_TICKS; t++) {
                float progress = t / (float) FLIGHT_TICKS;

                // 抛物线：水平直线 + 高度正弦弧线
                double arcLift = 0.4 * Math.sin(progress * Math.PI);
                // Progress 0.5 gives the midpoint raised by the full 0.4 block, while the lift is
                // zero at both ends.
                Vec3 currentPos = launchPos.lerp(armorCenter, progress).add(0.0, arcLift, 0.0);

                // 俯仰角：从 -20° 平滑过渡到 20°
                float pitch = (float) (-20.0 * Math.cos(progress * Math.PI));

                // currentPos and pitch are fresh locals each iteration, so every queued
                // instruction keeps its own tick's values when the scene plays.
                scene.world().modifyEntity(projectileLink, entity -> {
                    entity.setPos(currentPos.x, currentPos.y, currentPos.z);
                    entity.setYRot(rotationForFace(face));
                    entity.setXRot(pitch);
                });

                // 飞行拖尾：火焰 + 烟雾
                scene.effects().emitParticles(
                        currentPos,
                        scene.effects().simpleParticleEmitter(ParticleTypes.SMALL_FLAME,
                                new Vec3(-face.getStepX() * 0.02, 0.0, -face.getStepZ() * 0.02)),
                        1.0f, 1);
                // Both trails drift in the direction of travel, opposite the face step, and the
                // smoke also rises slightly.
                scene.effects().emitParticles(
                        currentPos,
                        scene.effects().simpleParticleEmitter(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                                new Vec3(-face.getStepX() * 0.03, 0.005, -face.getStepZ() * 0.03)),
                        1.0f, 1);

                scene.idle(1);
            }

            // 弹丸命中：原位消失
            scene.world().modifyEntity(projectileLink, entity -> entity.discard());

            // 命中火花（沿射击方向散射）
            scene.effects().emitParticles(
                    armorCenter.add(face.getStepX() * 0.5, 0.0, face.getStepZ() * 0.5),
                    scene.effects().simpleParticleEmitter(ParticleTypes.LAVA,
                            new Vec3(face.getStepX() * 0.08, 0.06, face.getStepZ() * 0.08)),
                    15.0f, 1
            );
            // Both impact emitters sit half a block out on the struck side and push particles
            // outward along the face step, back toward the launch side, with a small upward part.
            scene.effects().emitParticles(
                    armorCenter.add(face.getStepX() * 0.5, 0.0, face.getStepZ() * 0.5),
                    scene.effects().simpleParticleEmitter(ParticleTypes.CRIT,
                            new Vec3(face.getStepX() * 0.06, 0.04, face.getStepZ() * 0.06)),
                    15.0f, 1
            );

            // 命中方块的破碎效果
            scene.addInstruction(s -> s.getWorld().levelEvent(2001, armorPos, Block.getId(s.getWorld().getBlockState(armorPos))));

            // These two idles total 50 ticks of pause before the next shot.
            scene.idle(IMPACT_HOLD_TICKS);
            scene.idle(RESTORE_TICKS);
        }

        scene.markAsFinished();
    }

    /**
     * Returns a fixed yaw for each side. The default branch covers UP and DOWN, which the
     * four-face array never passes.
     */
    private static float rotationForFace(Direction face) {
        return switch (face) {
            case NORTH -> 180.0F;
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case EAST -> -90.0F;
            default -> 0.0F;
        };
    }
}
