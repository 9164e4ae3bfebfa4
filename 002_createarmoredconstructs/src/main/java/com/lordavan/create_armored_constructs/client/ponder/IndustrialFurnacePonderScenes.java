/*
 * Two Ponder scenes for the furnace multiblock. assembly reveals an unformed casing two blocks
 * wide, three high and three deep. It then rewrites every block's state into the formed pattern,
 * as if a wrench had been used. processing shows a prebuilt section from y = 1 to 5 that includes
 * the chute. It steps the controller's block-entity NBT through PROCESSING, OPENING, EJECTING,
 * CLOSING and CLOSED via setMachineState. Item entities show the ingredient going in and the ingot
 * leaving. The two scenes place the controller at different heights, so each one has its own
 * constant.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlock;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlockEntity;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class IndustrialFurnacePonderScenes
{
    /**
     * Part 0 of the formed structure: the lowest block at x = 3 on the front row, z = 2.
     */
    private static final BlockPos ASSEMBLY_CONTROLLER = new BlockPos(3, 1, 2);
    /**
     * One block higher than in assembly, because the processing section starts at y = 1 but the
     * controller sits at y = 2.
     */
    private static final BlockPos PROCESSING_CONTROLLER = new BlockPos(3, 2, 2);
    private static final BlockPos CHUTE = new BlockPos(2, 5, 3);

    private IndustrialFurnacePonderScenes() { }

    public static void assembly(SceneBuilder sceneBuilder, SceneBuildingUtil util)
    {
        CreateSceneBuilder scene = new CreateSceneBuilder(sceneBuilder);
        scene.title("industrial_furnace/assembly", "Assembling the Industrial Furnace");
        scene.configureBasePlate(0, 0, 6);
        scene.scaleSceneView(0.81F);
        scene.showBasePlate();
        scene.idle(12);

        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("Build a furnace casing two blocks wide, three high and three deep.")
                .pointAt(util.vector().centerOf(ASSEMBLY_CONTROLLER));
        // Layers appear bottom up. Each new layer gets crit particles along its top edge at x =
        // 3.5, one for each depth z = 2 to 4.
        for (int y = 1; y <= 3; y++)
        {
            scene.world().showSection(util.select().fromTo(2, y, 2, 3, y, 4), Direction.DOWN);
            for (int z = 2; z <= 4; z++)
                scene.effects().emitParticles(new Vec3(3.5, y + 0.95, z + 0.5),
                        scene.effects().simpleParticleEmitter(ParticleTypes.CRIT, Vec3.ZERO), 2, 1);
            scene.idle(18);
        }

        scene.idle(24);
        scene.overlay().showText(75)
                .attachKeyFrame()
                .text("The connected casings are still unassembled. Aim at their front face with a Create wrench.")
                .pointAt(util.vector().blockSurface(ASSEMBLY_CONTROLLER, Direction.NORTH));
        // The box corners (2, 1, 2) and (4, 4, 5) cover blocks x 2–3, y 1–3, z 2–4. Inflating it
        // by 1/64 lifts the outline just off the faces.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.INPUT, "furnace_assembly",
                new AABB(2, 1, 2, 4, 4, 5).inflate(1 / 64d), 75);
        scene.overlay().showControls(util.vector().blockSurface(ASSEMBLY_CONTROLLER, Direction.NORTH),
                        Pointing.RIGHT, 55)
                .rightClick().withItem(AllItems.WRENCH.asStack());
        scene.idle(60);
        for (int y = 1; y <= 3; y++)
            for (int z = 2; z <= 4; z++)
                for (int x = 2; x <= 3; x++)
                {
                    // Part index runs by depth, then height, then width; part 0 is the controller
                    int part = (z - 2) * 6 + (y - 1) * 2 + (3 - x);
                    BlockPos pos = new BlockPos(x, y, z);
                    // Only the block states change. Every block gets FACING north and FORMED true,
                    // and CONTROLLER is true only for part 0.
                    scene.world().modifyBlock(pos, state -> state
                            .setValue(FurnaceMultiblockBlock.FACING, Direction.NORTH)
                            .setValue(FurnaceMultiblockBlock.PART, part)
                            .setValue(FurnaceMultiblockBlock.FORMED, true)
                            .setValue(FurnaceMultiblockBlock.CONTROLLER, part == 0), false);
                }
        scene.effects().indicateSuccess(ASSEMBLY_CONTROLLER);
        scene.idle(16);
        scene.overlay().showText(80)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("The wrench forms one Industrial Furnace. Its front is the side you clicked.")
                .pointAt(util.vector().blockSurface(ASSEMBLY_CONTROLLER, Direction.NORTH));
        scene.idle(90);
        scene.markAsFinished();
    }

    public static void processing(SceneBuilder sceneBuilder, SceneBuildingUtil util)
    {
        CreateSceneBuilder scene = new CreateSceneBuilder(sceneBuilder);
        scene.title("industrial_furnace/processing", "Smelting in the Industrial Furnace");
        scene.configureBasePlate(0, 0, 6);
        scene.scaleSceneView(0.78F);
        scene.showBasePlate();
        scene.idle(12);

        Selection furnace = util.select().fromTo(2, 1, 2, 3, 5, 4);
        scene.world().showSection(furnace, Direction.DOWN);
        scene.idle(18);
        scene.overlay().showText(60)
                .attachKeyFrame()
                .text("Active Create-compatible technological burners below the formed furnace provide the heat required by its recipes.")
                .pointAt(util.vector().centerOf(new BlockPos(2, 1, 3)));
        scene.idle(55);

        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("Feed ingredients from above through a chute or another item handler.")
                .pointAt(util.vector().centerOf(CHUTE));
        scene.overlay().showControls(util.vector().centerOf(CHUTE).add(0, 0.7, 0), Pointing.DOWN, 40)
                .withItem(new ItemStack(AllItems.CRUSHED_NICKEL.get()));
        // The item falls 0.08 per tick from y = 5.8 above the chute. It is discarded 20 ticks
        // later, roughly 1.6 blocks lower.
        ElementLink<EntityElement> ingredient = scene.world().createItemEntity(
                new Vec3(2.5, 5.8, 3.5), new Vec3(0, -0.08, 0),
                new ItemStack(AllItems.CRUSHED_NICKEL.get()));
        scene.idle(20);
        scene.world().modifyEntity(ingredient, Entity::discard);
        scene.idle(45);

        // FireActive stays true from PROCESSING through CLOSING and becomes false only in the
        // final CLOSED state.
        setMachineState(scene, util, "PROCESSING", true);
        scene.overlay().showText(75)
                .attachKeyFrame()
                .colored(PonderPalette.INPUT)
                .text("For example, heat turns Nickel Concentrate into a Nickel Ingot.")
                .pointAt(util.vector().blockSurface(PROCESSING_CONTROLLER, Direction.NORTH));
        for (int i = 0; i < 4; i++)
        {
            // Smoke rises just in front of the controller's north face (z = 1.95) and drifts up
            // and slightly forward.
            scene.effects().emitParticles(new Vec3(3.5, 2.9, 1.95),
                    scene.effects().simpleParticleEmitter(ParticleTypes.SMOKE, new Vec3(0, 0.035, -0.01)),
                    3, 1);
            scene.idle(15);
        }

        // The 20-tick idle between OPENING and EJECTING gives the doors time before the result
        // appears.
        setMachineState(scene, util, "OPENING", true);
        scene.idle(20);
        setMachineState(scene, util, "EJECTING", true);
        scene.overlay().showText(75)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("When processing finishes, the doors open and the result is ejected from the front.")
                .pointAt(util.vector().blockSurface(PROCESSING_CONTROLLER, Direction.NORTH));
        // The ingot spawns north of the front face and moves further north and slightly upward.
        scene.world().createItemEntity(new Vec3(3.5, 3.75, 0.8),
                new Vec3(0, 0.025, -0.08), new ItemStack(CreateArmoredConstructs.NICKEL_INGOT.get()));
        scene.effects().indicateSuccess(PROCESSING_CONTROLLER);
        scene.idle(65);
        setMachineState(scene, util, "CLOSING", true);
        scene.idle(22);
        setMachineState(scene, util, "CLOSED", false);
        scene.idle(15);
        scene.markAsFinished();
    }

    /**
     * Writes only the MachineState and FireActive keys, and only on the controller's block entity.
     * The other structure blocks are never touched, so every state change goes through here.
     */
    private static void setMachineState(CreateSceneBuilder scene, SceneBuildingUtil util,
                                        String state, boolean fire)
    {
        scene.world().modifyBlockEntityNBT(util.select().position(PROCESSING_CONTROLLER),
                FurnaceMultiblockBlockEntity.class, tag ->
                {
                    tag.putString("MachineState", state);
                    tag.putBoolean("FireActive", fire);
                });
    }
}
