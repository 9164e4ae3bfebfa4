/*
 * Scripts the dynamic protection Ponder scene on a 5x5 plate. A 3x3 armor wall at z = 3 is
 * revealed first, then a 3x3 layer of protection blocks at z = 2 in front of it. Each protection
 * block is armed slot by slot, using the parallel PROFILES and SLOTS tables indexed [y - 1][x -
 * 1]. armSlot writes each slot into the block entity and sets the matching block-state flag, and
 * profileItem picks the item shown in the right-click hint. The scene ends with a scripted HE
 * shell flight, explosion sound and smoke plumes. All pacing comes from the scene.idle calls
 * placed between the overlay texts.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElement;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.Random;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.effects.particles.smoke.ShellExplosionSmokeParticleData;
import rbasamoyai.createbigcannons.effects.particles.smoke.TrailSmokeParticleData;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.index.CBCSoundEvents;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;

public final class DynamicProtectionPonderScenes
{
    private static final BlockPos CENTER = new BlockPos(2, 2, 2);
    /**
     * Rows run y = 1 to 3 from the bottom and columns run x = 1 to 3. For example, PROFILES[0][1]
     * = "arat_2" sets block (2, 1, 2). The string "level_1" is armed as the SNOW element, and any
     * other string becomes an "arcon" profile id.
     */
    private static final String[][] PROFILES = {
            { "level_1", "arat_2", "arat_1" },
            { "kontakt_5", "level_1", "arat_1" },
            { "relikt", "arat_1", "relikt" }
    };
    /**
     * Slots to arm per cell, indexed like PROFILES. armSlot uses each slot number as an index into
     * DynamicProtectionBlock.SLOTS, so no value may exceed that array's length.
     */
    private static final int[][] SLOTS = {
            { 8, 4, 4 },
            { 2, 8, 4 },
            { 2, 4, 2 }
    };

    private DynamicProtectionPonderScenes() { }

    public static void defense(SceneBuilder sceneBuilder, SceneBuildingUtil util)
    {
        CreateSceneBuilder scene = new CreateSceneBuilder(sceneBuilder);
        scene.title("dynamic_protection_platform/defense", "Dynamic Protection on Armor");
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(0.84F);
        scene.showBasePlate();
        scene.idle(12);

        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("This armored wall demonstrates how reactive protection shields a hull.")
                .pointAt(util.vector().centerOf(new BlockPos(2, 2, 3)));
        // The wall is shown one horizontal row at a time from y = 1 upward, each row dropping into
        // place.
        for (int y = 1; y <= 3; y++)
        {
            scene.world().showSection(util.select().fromTo(1, y, 3, 3, y, 3), Direction.DOWN);
            scene.idle(12);
        }

        scene.idle(32);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("Platforms appear on the exposed face of the armored wall.")
                .pointAt(util.vector().blockSurface(CENTER, Direction.NORTH));
        // Protection blocks appear one at a time, left to right within a row and bottom row first,
        // entering from the south side.
        for (int y = 1; y <= 3; y++)
            for (int x = 1; x <= 3; x++)
            {
                scene.world().showSection(util.select().position(x, y, 2), Direction.SOUTH);
                scene.idle(7);
            }

        scene.idle(20);
        scene.overlay().showText(75)
                .attachKeyFrame()
                .colored(PonderPalette.INPUT)
                .text("Each section receives one element; platforms can carry different grades of protection.")
                .pointAt(util.vector().blockSurface(CENTER, Direction.NORTH));

        for (int y = 1; y <= 3; y++)
            for (int x = 1; x <= 3; x++)
            {
                String profile = PROFILES[y - 1][x - 1];
                int count = SLOTS[y - 1][x - 1];
                // The hint lasts three ticks per slot with a floor of 10. For example, 8 slots
                // give 24 ticks and 2 slots give max(10, 6) = 10.
                scene.overlay().showControls(
                        util.vector().blockSurface(new BlockPos(x, y, 2), Direction.NORTH),
                        Pointing.RIGHT,
                        Math.max(10, count * 3)).rightClick().withItem(profileItem(profile));
                for (int slot = 0; slot < count; slot++)
                {
                    armSlot(scene, x, y, profile, slot);
                    // Sparks form a grid four slots wide just north of the z = 2 face, at z =
                    // 1.88. For slot 5, 5 % 4 = 1 gives x + 0.42 and 5 / 4 = 1 gives y + 0.4, so 8
                    // slots fill two rows.
                    scene.effects().emitParticles(
                            new Vec3(x + 0.25 + (slot % 4) * 0.17, y + 0.7 - (slot / 4) * 0.3, 1.88),
                            scene.effects().simpleParticleEmitter(ParticleTypes.ELECTRIC_SPARK, Vec3.ZERO),
                            1, 1);
                    scene.idle(3);
                }
                scene.idle(5);
            }

        scene.idle(28);
        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("An incoming high-explosive shell strikes the installed protection.")
                .pointAt(util.vector().blockSurface(CENTER, Direction.NORTH));
        scene.idle(12);
        animateShellStrike(scene);
        scene.idle(30);
        scene.overlay().showText(105)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("The reactive layer takes the blast; the armored wall remains intact.")
                .pointAt(util.vector().centerOf(new BlockPos(2, 2, 3)));
        scene.idle(110);
        scene.markAsFinished();
    }

    private static void armSlot(CreateSceneBuilder scene, int x, int y, String profile, int slot)
    {
        BlockPos pos = new BlockPos(x, y, 2);
        // The block entity holds what each slot contains; setChanged is called after every write.
        scene.world().modifyBlockEntity(pos, DynamicProtectionBlockEntity.class, be ->
        {
            // "level_1" has no profile id, so it is stored as the SNOW element instead.
            if (profile.equals("level_1"))
                be.setSlotElement(slot, DynamicProtectionElement.SNOW);
            else
                be.setSlotProfile(slot, ResourceLocation.fromNamespaceAndPath("arcon", profile));
            be.setChanged();
        });
        // The block state keeps its own boolean per slot, which is set separately from the
        // block-entity content.
        scene.world().modifyBlock(pos, state -> state.setValue(DynamicProtectionBlock.SLOTS[slot], true), false);
    }

    private static ItemStack profileItem(String profile)
    {
        // Any string without its own case, including "level_1", falls back to the snow element
        // item, matching armSlot's SNOW case.
        return switch (profile)
        {
            case "arat_1" -> CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_1.get().getDefaultInstance();
            case "arat_2" -> CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_2.get().getDefaultInstance();
            case "kontakt_5" -> CreateArmoredConstructs.DYNAMIC_PROTECTION_KONTAKT_5.get().getDefaultInstance();
            case "relikt" -> CreateArmoredConstructs.DYNAMIC_PROTECTION_RELIKT.get().getDefaultInstance();
            default -> CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW.get().getDefaultInstance();
        };
    }

    private static void animateShellStrike(CreateSceneBuilder scene)
    {
        // The impact point is in front of the middle block's north face (z = 1.91). Start is 2.55
        // blocks further north, so direction works out to (0, 0, 1).
        Vec3 impact = new Vec3(2.5, 2.5, 1.91);
        Vec3 start = impact.add(0, 0, -2.55);
        Vec3 direction = impact.subtract(start).normalize();
        ElementLink<EntityElement> shell = scene.world().createEntity(level ->
        {
            HEShellProjectile entity = new HEShellProjectile(CBCEntityTypes.HE_SHELL.get(), level)
            {
                // Straight-line flight without gravity or collision handling
                @Override
                public void tick()
                {
                    Vec3 velocity = getDeltaMovement();
                    setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
                }
            };
            entity.setPos(start.x, start.y, start.z);
            entity.setOrientation(direction);
            // The speed of 17/60 per tick equals 2.55 / 9, so the shell crosses the full distance
            // in exactly the nine ticks of the trail loop below.
            entity.setDeltaMovement(direction.scale(17.0 / 60.0));
            entity.setNoGravity(true);
            entity.noPhysics = true;
            return entity;
        });
        for (int tick = 1; tick <= 9; tick++)
        {
            // The trail follows the same linear path, lagging 0.24 behind the shell's position and
            // drifting slowly backward.
            Vec3 current = start.lerp(impact, tick / 9.0);
            scene.effects().emitParticles(current.subtract(direction.scale(0.24)),
                    scene.effects().simpleParticleEmitter(new TrailSmokeParticleData(30),
                            direction.scale(-0.02)), 1, 1);
            scene.idle(1);
        }
        // The shell is removed on the impact tick, before the sound and smoke begin.
        scene.world().modifyEntity(shell, Entity::discard);
        // The sound is a raw instruction, so it plays in the scene's world each time playback
        // reaches this point.
        scene.addInstruction(ponderScene ->
                CBCSoundEvents.SHELL_EXPLOSION.playAt(ponderScene.getWorld(), impact.x, impact.y, impact.z,
                        1.4f, 1.0f, false));
        // A fixed seed makes every replay produce the same plume layout.
        Random random = new Random(12630951L);
        for (int age = 0; age < 5; age++)
        {
            // Plume speed shrinks with each wave, from 0.22 at age 0 to 0.044 at age 4; age 2
            // gives 0.22 * 0.6 = 0.132.
            double speed = 0.22 * (1.0 - age / 5.0);
            for (int plume = 0; plume < 18; plume++)
            {
                // Subtracting two uniform values gives a spread within ±1.2 that clusters near the
                // impact point, raised 0.15 blocks.
                Vec3 position = impact.add(
                        (random.nextDouble() - random.nextDouble()) * 1.2,
                        0.15 + (random.nextDouble() - random.nextDouble()) * 1.2,
                        (random.nextDouble() - random.nextDouble()) * 1.2);
                Vec3 velocity = new Vec3(
                        (random.nextDouble() - random.nextDouble()) * speed,
                        (random.nextDouble() - random.nextDouble()) * speed,
                        (random.nextDouble() - random.nextDouble()) * speed);
                scene.effects().emitParticles(position,
                        scene.effects().simpleParticleEmitter(
                                new ShellExplosionSmokeParticleData(130 + random.nextInt(35), 6.0f),
                                velocity), 1, 1);
            }
            scene.idle(1);
        }
    }
}
