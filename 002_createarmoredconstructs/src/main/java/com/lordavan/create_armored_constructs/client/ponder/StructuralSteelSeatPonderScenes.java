/*
 * Builds a Ponder scene for the structural steel seat: a base plate, the seat block, and a pig
 * riding a seat entity, followed by text and a wrench hint. animateHeight raises or lowers the
 * block entity one pixel at a time and moves the seat entity and pig by the same amount. The scene
 * runs it from 0 to 5, then 5 to 8, then 8 back to 0.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlockEntity;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.concurrent.atomic.AtomicReference;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;

public final class StructuralSteelSeatPonderScenes {
    private static final BlockPos SEAT = new BlockPos(1, 1, 1);

    private StructuralSteelSeatPonderScenes() {}

    public static void height(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("structural_steel_seat/height", "Adjusting the Structural Steel Seat");
        scene.configureBasePlate(0, 0, 3);
        scene.scaleSceneView(0.97f);
        scene.showBasePlate();
        scene.idle(12);

        scene.world().showSection(util.select().position(SEAT), Direction.DOWN);
        // Holds the seat entity so the pig factory can mount it, which requires the seat entity to
        // be created first.
        AtomicReference<SeatEntity> vehicle = new AtomicReference<>();
        ElementLink<EntityElement> seatEntity = scene.world().createEntity(level -> {
            SeatEntity entity = new SeatEntity(level);
            entity.setPos(1.5D, 1.0D, 1.5D);
            vehicle.set(entity);
            return entity;
        });
        ElementLink<EntityElement> pigEntity = scene.world().createEntity(level -> {
            Pig pig = EntityType.PIG.create(level);
            if (pig == null) throw new IllegalStateException("Pig entity is unavailable");
            // The pig starts 0.2875 above the seat entity, and animateHeight keeps that gap when
            // moving both.
            pig.setPos(1.5D, 1.2875D, 1.5D);
            pig.setYRot(135.0f);
            pig.setYHeadRot(135.0f);
            pig.setNoAi(true);
            pig.setSilent(true);
            pig.walkAnimation.setSpeed(0.0f);
            // Mounting is forced, and the scene fails loudly rather than showing a pig that is not
            // seated.
            if (!pig.startRiding(vehicle.get(), true)) throw new IllegalStateException("Could not seat the Ponder pig");
            return pig;
        });

        scene.overlay().showText(50)
            .attachKeyFrame()
            .text("The steel seat carries a passenger.")
            .pointAt(util.vector().centerOf(SEAT));
        // Each idle runs slightly longer than the text before it, so the text has expired before
        // the next keyframe.
        scene.idle(55);
        scene.overlay().showText(65)
            .attachKeyFrame()
            .colored(PonderPalette.INPUT)
            .text("Hold the wrench and look up or down to adjust the seat.")
            .pointAt(util.vector().blockSurface(SEAT, Direction.NORTH));
        scene.overlay().showControls(util.vector().blockSurface(SEAT, Direction.NORTH), Pointing.RIGHT, 60)
            .rightClick()
            .withItem(AllItems.WRENCH.asStack());
        scene.idle(75);

        animateHeight(scene, seatEntity, pigEntity, 0, 5);
        scene.idle(12);
        animateHeight(scene, seatEntity, pigEntity, 5, 8);
        scene.overlay().showText(75)
            .attachKeyFrame()
            .colored(PonderPalette.GREEN)
            .text("Height: 6–14 pixels. The passenger follows the seat.")
            .pointAt(util.vector().centerOf(SEAT).add(0.0D, 0.75D, 0.0D));
        scene.idle(85);
        animateHeight(scene, seatEntity, pigEntity, 8, 0);
        scene.idle(25);
        scene.markAsFinished();
    }

    /**
     * Steps from from+direction up to and including to, two ticks per step. From 5 to 8 it sets 6,
     * 7, 8; from 8 to 0 it sets 7 down to 0; with from equal to to, direction is 0 and nothing
     * runs.
     */
    private static void animateHeight(CreateSceneBuilder scene, ElementLink<EntityElement> seatEntity,
                                      ElementLink<EntityElement> pigEntity, int from, int to) {
        int direction = Integer.compare(to, from);
        for (int height = from + direction; height != to + direction; height += direction) {
            // Copies the loop variable into an effectively final local so the lambdas can capture
            // it.
            int next = height;
            scene.world().modifyBlockEntity(SEAT, StructuralSteelSeatBlockEntity.class,
                seat -> seat.setHeightPixels(next));
            // One pixel is 1/16 block. Height 8 gives 0.5, which puts the seat entity at y 1.5 and
            // the pig at y 1.7875.
            double offset = next / 16.0D;
            scene.world().modifyEntity(seatEntity, entity -> entity.setPos(1.5D, 1.0D + offset, 1.5D));
            scene.world().modifyEntity(pigEntity, entity -> entity.setPos(1.5D, 1.2875D + offset, 1.5D));
            scene.idle(2);
        }
    }
}
