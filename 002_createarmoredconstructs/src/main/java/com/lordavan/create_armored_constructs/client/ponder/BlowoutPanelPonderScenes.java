/*
 * Builds the Copycat Blow-out Panel Ponder scene: an ammunition bay is loaded, roofed with layered
 * copycat panels, struck by a shell, burned and detonated so that the roof panels fly off. The
 * relief method queues instructions in order on a CreateSceneBuilder. Several private
 * PonderInstruction subclasses run next to the scripted steps because isBlocking is false; each
 * counts its own age and sets it back to zero in reset when the scene replays.
 * CookoffDemonstration owns the fire, blast and armor-heating state, SimulatedSuspension animates
 * each ejected panel's arc, and say and movingOutline re-project their anchors every tick through
 * scenePoint.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalIntegrator;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlockEntity;
import com.lordavan.create_armored_constructs.client.cookoff.CookoffClientManager;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.AmmoCookoffPhase;
import com.lordavan.create_armored_constructs.cookoff.CookoffInteriorFire;
import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;
import com.lordavan.create_armored_constructs.cookoff.VentPathfinder;
import com.lordavan.create_armored_constructs.network.CookoffEffectPayload;
import com.lordavan.create_armored_constructs.network.CookoffInteriorPayload;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import dev.simulated_team.simulated.ponder.SmoothMovementUtils;
import dev.simulated_team.simulated.ponder.instructions.CustomAnimateWorldSectionInstruction;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.index.CBCSoundEvents;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;

public final class BlowoutPanelPonderScenes {
    private BlowoutPanelPonderScenes() {
    }

    /**
     * Shared anchor near the middle of the storage blocks (x 3 to 5, y 2, z 1 to 2). It is used
     * for captions, the green relief line, the interior fire centre, and as the heat source that
     * thermal measures distances from.
     */
    private static final Vec3 BAY = new Vec3(4.5, 2.6, 1.8);
    /**
     * Lies inside the struck wall block (6,2,2), which is later replaced with air. It is the
     * shell's target and the pre-detonation flame origin.
     */
    private static final Vec3 IMPACT = new Vec3(6.62, 2.5, 2.5);

    /**
     * Indexed by the line argument of say, and the calls use 0 to 11 in order, so reordering
     * entries changes which caption appears at which step.
     */
    private static final String[] TEXT = {
            "The rear ammunition bay is separated from the crew compartment by closed armor.",
            "Barrels, chests and Create item vaults can all hold ammunition. An empty container is not an ammunition load.",
            "CBC shells and propellant make this storage hazardous: a penetrating CBC projectile can ignite the ammunition inside.",
            "Copycat Blow-out Panels form the ammunition bay roof. Their outward faces determine the direction of pressure relief.",
            "Stacking panels on their outer face increases thickness: 2, 4, 6 or 8 pixels. This roof uses two layers.",
            "The panels accept a Copycat material. Lime rolled homogeneous armor gives this roof its camouflage, without changing panel strength.",
            "Clear space above the roof allows pressure to escape. The armored walls and floor isolate the ammunition from the rest of the turret.",
            "A CBC shell strikes this side of the ammunition compartment and penetrates toward the stored rounds.",
            "Burning ammunition heats the compartment and chars the armor coating. Prolonged heating is shown faster here; flames escape through actual openings.",
            "The ammunition detonates. The panels eject upward, directing most of the pressure and flame away from the turret.",
            "With a correctly isolated compartment and enough clear panel area, damage to the hull and turret is reduced, improving crew survival.",
            "Protection is not absolute: residual damage remains. An obstructed outlet, open partition or excessive ammunition load can defeat it."
    };

    /**
     * Timeline: build the turret and wait, load the bay, add and re-skin the roof panels, strike,
     * burn, eject the panels, then show the result. Timing depends on idle calls, because most
     * custom instructions here do not block.
     */
    public static void relief(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("blowout_panel/relief", "Copycat Blow-out Panels");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.43f);
        scene.setSceneOffsetY(-0.5f);
        // Also queued as an instruction, so the 0.43 scale is set again at this point of playback
        // after the later zoom instructions have changed the builder's scale.
        scene.addInstruction(s -> s.builder().scaleSceneView(0.43f));
        scene.rotateCameraY(180);
        scene.world().showSection(util.select().fromTo(0, 0, 0, 8, 0, 8), Direction.UP);
        scene.idle(15);
        Selection storage = util.select().fromTo(3, 2, 1, 5, 2, 2);
        Selection roof = util.select().fromTo(3, 3, 1, 5, 3, 2);
        // Storage and roof are cut out of the body so they can be revealed separately later.
        // Everything else from y 1 to 5 becomes one independent turret section that later pieces
        // merge into.
        Selection body = util.select().fromTo(0, 1, 0, 8, 5, 12).substract(storage).substract(roof);
        var turret = scene.world().showIndependentSectionImmediately(body);
        var crane = scene.world().showIndependentSectionImmediately(util.select().fromTo(0, 6, 0, 8, 8, 8));
        // Physics hooks run only when both mods are present; the same pair of checks guards panel
        // attachment and scenePoint.
        if (ModList.get().isLoaded("simulated") && ModList.get().isLoaded("sable")) {
            SablePonderPhysics.schedule(scene, body, turret, crane);
        }
        scene.idle(210);
        scene.rotateCameraY(180);
        // zoom does not block, so the following idle of 50 ticks lets the 45-tick zoom finish
        // before the first caption.
        zoom(scene, 0.43f, 0.85f, 45);
        scene.idle(50);

        // Construction and loading.
        say(scene, 0, 100, BAY, PonderPalette.WHITE);
        movingOutline(scene, PonderPalette.BLUE, storage, 100);
        scene.idle(105);
        // The vault row at z 2 appears first, then the containers at z 1 one by one. Merging into
        // turret makes them move with that section.
        scene.world().showSectionAndMerge(util.select().fromTo(3, 2, 2, 5, 2, 2), Direction.DOWN, turret);
        scene.idle(24);
        for (int x = 3; x <= 4; x++) {
            scene.world().showSectionAndMerge(util.select().position(x, 2, 1), Direction.DOWN, turret);
            scene.idle(18);
        }
        scene.world().showSectionAndMerge(util.select().position(5, 2, 1), Direction.DOWN, turret);
        scene.idle(24);
        say(scene, 1, 100, BAY, PonderPalette.INPUT);
        scene.idle(105);
        ItemStack shell = item("createbigcannons:he_shell");
        // Each column gets a front container (a barrel at x 3 and 4, a chest at x 5) and the vault
        // behind it at z 2, each with 8 shells in slot 0. The class given to modifyBlockEntity
        // must match the block at that position, which is why x 5 takes the chest branch.
        for (int x = 3; x <= 5; x++) {
            BlockPos pos = new BlockPos(x, 2, 1);
            scene.overlay().showControls(Vec3.atCenterOf(pos), Pointing.DOWN, 35).rightClick().withItem(shell);
            if (x < 5) {
                scene.world().modifyBlockEntity(pos, BarrelBlockEntity.class, be -> be.setItem(0, shell.copyWithCount(8)));
            } else {
                scene.world().modifyBlockEntity(pos, ChestBlockEntity.class, be -> be.setItem(0, shell.copyWithCount(8)));
            }
            scene.world().modifyBlockEntity(new BlockPos(x, 2, 2), ItemVaultBlockEntity.class,
                    be -> be.getInventoryOfBlock().setStackInSlot(0, shell.copyWithCount(8)));
            scene.idle(15);
        }
        say(scene, 2, 110, BAY, PonderPalette.RED);
        scene.idle(115);

        // Copycat roofing.
        scene.world().modifyBlocks(roof, s -> s.setValue(BlowoutPanelBlock.LAYERS, 1), false);
        for (int x = 3; x <= 5; x++) {
            for (int z = 1; z <= 2; z++) {
                BlockPos pos = new BlockPos(x, 3, z);
                scene.world().modifyBlockEntity(pos, BlowoutPanelBlockEntity.class,
                        be -> be.setMaterial(AllBlocks.COPYCAT_BASE.getDefaultState()));
            }
        }
        say(scene, 3, 100, new Vec3(4.5, 3.15, 1.5), PonderPalette.INPUT);
        List<ElementLink<WorldSectionElement>> panels = new ArrayList<>();
        for (int x = 3; x <= 5; x++) {
            for (int z = 1; z <= 2; z++) {
                BlockPos pos = new BlockPos(x, 3, z);
                var panel = scene.world().showIndependentSection(util.select().position(pos), Direction.DOWN);
                panels.add(panel);
                if (ModList.get().isLoaded("sable") && ModList.get().isLoaded("simulated")) {
                    // Each panel section is attached to the physics level at playback time, so it
                    // is captured per iteration.
                    scene.addInstruction(s -> SablePonderPhysics.attach(s.getWorld(), panel));
                }
                scene.idle(10);
            }
        }
        scene.idle(45);
        say(scene, 4, 100, new Vec3(4.5, 3.4, 1.5), PonderPalette.INPUT);
        scene.overlay().showControls(new Vec3(4.5, 3.15, 1.5), Pointing.DOWN, 60).rightClick()
                .withItem(CreateArmoredConstructs.BLOWOUT_PANEL.get().asItem().getDefaultInstance());
        for (int layer = 2; layer <= 4; layer++) {
            int current = layer;
            scene.world().modifyBlocks(roof, s -> s.setValue(BlowoutPanelBlock.LAYERS, current), false);
            click(scene, new Vec3(4.5, 3.4, 1.5));
            scene.idle(16);
        }
        scene.world().modifyBlocks(roof, s -> s.setValue(BlowoutPanelBlock.LAYERS, 2), false);
        scene.idle(55);
        say(scene, 5, 110, new Vec3(4.5, 3.25, 1.5), PonderPalette.INPUT);
        BlockState armor = BuiltInRegistries.BLOCK
                .get(ResourceLocation.parse("arcon:hull_rolled_lime")).defaultBlockState();
        for (int x = 3; x <= 5; x++) {
            for (int z = 1; z <= 2; z++) {
                BlockPos pos = new BlockPos(x, 3, z);
                scene.overlay().showControls(Vec3.atCenterOf(pos).add(0, -0.2, 0), Pointing.DOWN, 20)
                        .rightClick().withItem(item("arcon:hull_rolled_lime"));
                scene.world().modifyBlockEntity(pos, BlowoutPanelBlockEntity.class,
                        be -> be.setMaterial(armor));
                // Picks this position's section from panels using the index formula above, so that
                // only that section is redrawn.
                var panel = panels.get((x - 3) * 2 + z - 1);
                // Without this redraw, the section already on screen keeps showing the old
                // material after the block entity change.
                scene.addInstruction(s -> s.runWith(panel, ws -> ws.queueRedraw()));
                click(scene, Vec3.atCenterOf(pos));
                scene.idle(9);
            }
        }
        scene.idle(60);
        say(scene, 6, 110, new Vec3(4.5, 4.5, 1.5), PonderPalette.GREEN);
        // Marks the clear space above the roof, from 0.7 to 3.5 blocks above BAY.
        scene.overlay().showBigLine(PonderPalette.GREEN, BAY.add(0, 0.7, 0), BAY.add(0, 3.5, 0), 100);
        scene.idle(115);

        // Impact, smoldering, detonation and controlled pressure relief.
        zoom(scene, 0.85f, 0.64f, 35);
        scene.idle(40);
        scene.rotateCameraY(180);
        scene.idle(45);
        scene.rotateCameraY(-30);
        scene.idle(30);
        say(scene, 7, 85, IMPACT, PonderPalette.RED);
        movingOutline(scene, PonderPalette.RED, util.select().position(6, 2, 2), 85);
        scene.idle(60);
        // strike adds its own 5-tick idle, so the red line and block removal come after the shell
        // has been removed.
        strike(scene);
        scene.overlay().showLine(PonderPalette.RED, IMPACT, BAY, 35);
        // Removing the struck wall block opens the hole the shell made.
        scene.world().setBlock(new BlockPos(6, 2, 2), Blocks.AIR.defaultBlockState(), false);
        var demonstration = new CookoffDemonstration(turret, panels);
        scene.addInstruction(demonstration);
        say(scene, 8, 180, BAY, PonderPalette.RED);
        scene.idle(180);
        say(scene, 9, 95, new Vec3(4.5, 4.0, 1.5), PonderPalette.RED);
        zoom(scene, 0.64f, 0.54f, 18);
        for (int n = 0; n < panels.size(); n++) {
            final int index = n;
            // Inverts the panel index: n 3 gives original (4,3,2) and detached (19,3,1). Detached
            // positions start at x 16, away from the scene's blocks, so copies never overlap.
            BlockPos original = new BlockPos(3 + n / 2, 3, 1 + n % 2);
            BlockPos detached = new BlockPos(16 + n, 3, 1);
            // Copies the block state and full block-entity data, including the copycat material,
            // to the detached position, then clears the original. Later gas scans and thermal
            // passes therefore see open roof cells, while the flying copy keeps its look.
            scene.addInstruction(s -> {
                var world = s.getWorld();
                BlockState state = world.getBlockState(original);
                BlockEntity source = world.getBlockEntity(original);
                // A position without a block entity yields a null tag, and the load step is then
                // skipped.
                CompoundTag tag = source == null ? null : source.saveWithFullMetadata(world.registryAccess());
                world.setBlock(detached, state, 3);
                BlockEntity target = world.getBlockEntity(detached);
                if (target != null && tag != null) {
                    target.loadWithComponents(tag, world.registryAccess());
                }
                world.setBlock(original, Blocks.AIR.defaultBlockState(), 3);
            });
            // The old in-place section fades out at once while the new fragment takes its place.
            scene.addInstruction(new FadeOutOfSceneInstruction(
                    0, null, panels.get(n)));
            var fragment = scene.world().showIndependentSectionImmediately(util.select().position(detached));
            // The offset from detached back to original, (-15,0,1) for n 3, so the fragment first
            // appears exactly where the panel was; later motion is relative to this base.
            Vec3 base = Vec3.atLowerCornerOf(original.subtract(detached));
            scene.world().moveSection(fragment, base, 0);
            scene.world().configureCenterOfRotation(fragment, Vec3.atCenterOf(detached).add(0, -0.375, 0));
            // Only this mod is required here because the arc uses its
            // CustomAnimateWorldSectionInstruction. Without it, the fragment simply rises 3 blocks
            // over 26 ticks.
            if (ModList.get().isLoaded("simulated")) {
                SimulatedSuspension.eject(scene, fragment, base, index);
            } else {
                scene.world().moveSection(fragment, new Vec3(0, 3.0, 0), 26);
            }
        }
        // Queued after all ejections, so the blast plays in the same playback tick as the panels
        // leave.
        scene.addInstruction(demonstration::detonate);
        scene.idle(85);

        // Surviving turret condition and result.
        scene.idle(30);
        say(scene, 10, 130, BAY, PonderPalette.GREEN);
        // Outlines the compartment and the surrounding armor: x 2 to 6, y 1 to 3, z 0 to 6.
        movingOutline(scene, PonderPalette.GREEN, util.select().fromTo(2, 1, 0, 6, 3, 6), 130);
        scene.idle(135);
        say(scene, 11, 120, BAY, PonderPalette.WHITE);
        scene.idle(125);
        scene.markAsFinished();
    }

    /**
     * Non-blocking instruction that streams cook-off effect and interior-fire payloads into a
     * client effect context every tick and heats the nearby armor every 10 ticks. It runs for 430
     * ticks from the impact.
     */
    private static final class CookoffDemonstration extends PonderInstruction {
        /**
         * A name-based UUID is the same on every run, so every payload and the blast address one
         * effect entry.
         */
        private static final UUID ID = UUID.nameUUIDFromBytes("arcon:blowout_ponder".getBytes(StandardCharsets.UTF_8));
        private final ElementLink<WorldSectionElement> turret;
        private final List<ElementLink<WorldSectionElement>> panels;
        /**
         * Thermal state per armor block or camo slot, keyed by position string, with the slot key
         * added for slots. It persists between thermal passes so heat builds up, and reset clears
         * it for replays.
         */
        private final Map<String, ArmorThermalRecord> heat = new HashMap<>();
        private CookoffClientManager.PonderContext effects;
        private int age;
        private boolean exploded;

        CookoffDemonstration(ElementLink<WorldSectionElement> turret,
                             List<ElementLink<WorldSectionElement>> panels) {
            this.turret = turret;
            this.panels = panels;
        }

        @Override
        public void reset(PonderScene s) {
            // Closes the previous run's effect context, so a replay starts with fresh effects.
            if (effects != null) effects.close();
            effects = null;
            age = 0;
            exploded = false;
            heat.clear();
        }

        @Override
        public boolean isComplete() {
            // Matches the age at which tick closes the effect context.
            return age >= 430;
        }

        @Override
        public boolean isBlocking() {
            return false;
        }

        /**
         * Created lazily on the first tick or on detonate, bound to the current scene world.
         */
        private CookoffClientManager.PonderContext effects(PonderScene s) {
            if (effects == null) effects = new CookoffClientManager.PonderContext(s.getWorld());
            return effects;
        }

        void detonate(PonderScene s) {
            exploded = true;
            effects(s).blast(ID, new Vec3(4.5, 3.3, 1.7), 1.4f);
            s.getWorld().playLocalSound(4.5, 3.0, 1.5,
                    CookoffRegistries.VEHICLE_BLAST.get(), SoundSource.BLOCKS, 0.8f, 1.0f, false);
        }

        @Override
        public void tick(PonderScene s) {
            var engine = effects(s);
            // Before the blast, intensity climbs from 0.35 at age 0 to 1.0 at age 180. After it,
            // it falls from 1.0 at age 180 to 0 at age 400 and is held at 0 by max until
            // completion at 430.
            float intensity = exploded
                    ? (float) Math.max(0.0, 1.0 - (age - 180) / 220.0)
                    : 0.35f + 0.65f * age / 180.0f;
            int phase = (exploded ? AmmoCookoffPhase.POST_BURN
                    : AmmoCookoffPhase.BURNING).ordinal();
            // Before detonation, flames come from just outside the impact hole, facing +x. After
            // it, they come from the roof, facing up.
            Vec3 origin = exploded ? new Vec3(4.5, 3.25, 1.7) : IMPACT.add(0.04, 0, 0);
            Vec3 normal = exploded ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            engine.accept(new CookoffEffectPayload(ID, 0, origin, normal,
                    exploded ? 4.0f : 1.8f, exploded ? 1.2f : 0.45f,
                    intensity, phase, false));

            // Gas-passable cells of the bay and roof box, each mapped to its Manhattan distance
            // from (4,2,1); for example (5,3,2) gives 3. They are rescanned every tick, so cells
            // opened when the roof is cleared join the volume. LinkedHashMap keeps the scan order,
            // so sampling sees a stable order.
            LinkedHashMap<BlockPos, Integer> cells = new LinkedHashMap<>();
            for (BlockPos cell : BlockPos.betweenClosed(3, 2, 1, 5, 3, 2)) {
                if (VentPathfinder.gasPassable(s.getWorld(), cell, s.getWorld().getBlockState(cell))) {
                    // immutable is needed because betweenClosed reuses one mutable position during
                    // iteration.
                    cells.put(cell.immutable(), cell.distManhattan(new BlockPos(4, 2, 1)));
                }
            }
            var volume = new VentPathfinder.Result(List.of(), cells.size(),
                    new ArrayList<>(cells.keySet()), List.of(), List.of(), false, cells);
            // Takes up to 8 fire anchors from this ad hoc volume.
            List<CookoffInteriorFire.Anchor> anchors = CookoffInteriorFire.sample(volume, 8).anchors();
            engine.accept(new CookoffInteriorPayload(ID, null, BAY, new BlockPos(4, 2, 1), anchors,
                    1.0f, intensity, intensity * 8.0f, intensity, 1.0f, phase,
                    11602439L, Vec3.ZERO, exploded ? new Vec3(4.5, 4.0, 1.7) : IMPACT, false));
            engine.tick();

            // Runs at ages 0, 10, ... 230, which is 24 passes. The 10.0 time step in advance
            // matches this interval.
            if (age % 10 == 0 && age < 240) thermal(s);
            // Once the run ends, the context is released here rather than left for reset.
            if (++age >= 430) {
                effects.close();
                effects = null;
            }
        }

        /**
         * For every block in x 2 to 6, y 1 to 3, z 0 to 3, the heat source falls off with squared
         * distance from BAY. Block (4,2,1) has centre distance² 0.1 and gets 0.08/1.015 ≈ 0.079,
         * while (2,1,0) has 6.9 and gets about 0.039.
         */
        private void thermal(PonderScene s) {
            boolean changed = false;
            var settings = ArconConfigs.server().armorThermal;
            for (BlockPos cursor : BlockPos.betweenClosed(2, 1, 0, 6, 3, 3)) {
                BlockPos pos = cursor.immutable();
                double source = 0.08 / (1.0 + 0.15 * Vec3.atCenterOf(pos).distanceToSqr(BAY));
                BlockState state = s.getWorld().getBlockState(pos);
                // Whole armor blocks are swapped to a new state only when the computed visual
                // state differs, because swapping is what triggers a redraw.
                if (ArmorDamage.applies(state)) {
                    ArmorThermalRecord record = advance(pos.toShortString(), source, settings);
                    BlockState visual = ThermalHullArmorBlock.visual(state, record);
                    if (visual != state) {
                        s.getWorld().setBlock(pos, visual, 3);
                        changed = true;
                    }
                }
                // Camo materials, such as the panels' copycat armor, keep their own records under
                // the position plus slot key, so a block and its slots heat independently.
                for (CamoArmorThermal.Slot slot : CamoArmorThermal.slots(s.getWorld().getBlockEntity(pos))) {
                    ArmorThermalRecord record = advance(pos.toShortString() + slot.key(), source, settings);
                    BlockState visual = ThermalHullArmorBlock.visual(slot.material(), record);
                    if (visual != slot.material()) {
                        slot.update().accept(visual);
                        changed = true;
                    }
                }
            }
            // Redraws only when something changed, covering the turret and every panel section,
            // since heated blocks can sit in any of them.
            if (changed) {
                s.runWith(turret, ws -> ws.queueRedraw());
                for (var panel : panels) {
                    s.runWith(panel, ws -> ws.queueRedraw());
                }
            }
        }

        private ArmorThermalRecord advance(String key, double source,
                                           ArconServerConfig.ArmorThermalCategory settings) {
            // New records start at zero, with the last field set to 0 or 1 from the key's hash
            // parity.
            ArmorThermalRecord record = heat.computeIfAbsent(key,
                    k -> new ArmorThermalRecord(0.0, 0.0, k.hashCode() & 1));
            ArmorThermalIntegrator.advance(record, 10.0, source, 0.015, false,
                    settings.heatingSpeed.get(), settings.corrosionSpeed.get(),
                    settings.lightlyScaledCorrosionMultiplier.get());
            return record;
        }
    }

    /**
     * Moves one ejected panel fragment along a hand-integrated arc with time t in ticks. It rises
     * at launch and falls at gravity until it meets a floor found by ray-casting the scene, then
     * slides and bounces briefly while its tumble settles.
     */
    private static final class SimulatedSuspension {
        static void eject(CreateSceneBuilder scene, ElementLink<WorldSectionElement> panel,
                          Vec3 base, int index) {
            int ticks = 85;
            double gravity = 0.0245;
            double launch = 0.34 + index * 0.008;
            // Held in one-element arrays so the reset and animation lambdas can change shared
            // values.
            double[] floor = {-1.995};
            // Positive root of launch·t − ½·gravity·t² = floor. For index 0, (0.34 + √(0.1156 +
            // 0.0978)) / 0.0245 ≈ 32.7 ticks until contact.
            double[] contact = {(launch + Math.sqrt(launch * launch - 2 * gravity * floor[0])) / gravity};
            Vec3[] clock = {Vec3.ZERO};
            PonderLevel[] world = {null};
            boolean[] sampled = {false};
            // Runs at playback before the animation and restores every mutable value, so replays
            // sample the floor again.
            scene.addInstruction(s -> {
                clock[0] = Vec3.ZERO;
                world[0] = s.getWorld();
                sampled[0] = false;
                floor[0] = -1.995;
                contact[0] = (launch + Math.sqrt(launch * launch - 2 * gravity * floor[0])) / gravity;
            });
            // Panels spread along x by column (index/2 gives −1, 0 or +1 times 0.043) and split
            // along z by row. Index 5 gives vx 0.049 and vz 0.0225.
            double vx = (index / 2 - 1) * 0.043 + (index % 2 - 0.5) * 0.012;
            double vz = (index % 2 - 0.5) * 0.045;
            scene.addInstruction(new CustomAnimateWorldSectionInstruction(panel, new Vec3(1, 0, 0), ticks,
                    (element, progress) -> {
                        clock[0] = progress;
                        // The linear animation drives progress.x from 0 to 1, so t counts ticks
                        // from 0 to 85.
                        double t = progress.x * ticks;
                        // The floor is sampled once, after the first tick, when the world
                        // reference has been set.
                        if (t > 1.0 && !sampled[0]) {
                            sampled[0] = true;
                            // Each pass aims the ray at the landing spot predicted by the current
                            // contact time; end equals the limit that horizontal travel reaches,
                            // contact + 4. The three passes refine floor and contact together.
                            for (int pass = 0; pass < 3; pass++) {
                                double end = contact[0] + 4.0;
                                // The ray starts above the fragment's original column, at x 3.5 +
                                // index/2 and z 1.5 + index%2, moved by the predicted travel, and
                                // is cast 6 blocks down.
                                Vec3 top = new Vec3(3.5 + index / 2 + vx * end, 5.95,
                                        1.5 + index % 2 + vz * end);
                                var hit = world[0].clip(new ClipContext(
                                        top, top.add(0, -6.0, 0),
                                        ClipContext.Block.COLLIDER,
                                        ClipContext.Fluid.NONE,
                                        (Entity) null));
                                // Converted to a height relative to the roof level y 3 and raised
                                // 0.005. With no hit, the floor defaults to −1.995.
                                floor[0] = hit.getType() == HitResult.Type.BLOCK
                                        ? hit.getLocation().y - 3.0 + 0.005 : -1.995;
                                // Keeps the floor below the apex launch²/(2·gravity), about 2.36
                                // for index 0, so the square root stays real and a contact exists.
                                floor[0] = Math.min(floor[0], launch * launch / (2 * gravity) - 0.01);
                                contact[0] = (launch + Math.sqrt(launch * launch - 2 * gravity * floor[0])) / gravity;
                            }
                        }
                        // After contact, horizontal travel eases out by at most 4 more
                        // tick-lengths, with a 4-tick time constant. The bounce peaks about 0.2
                        // blocks up at 4 ticks and ends near 8.2 ticks.
                        double after = Math.max(0.0, t - contact[0]);
                        double horizontal = Math.min(t, contact[0]) + 4.0 * (1.0 - Math.exp(-after / 4.0));
                        double y = t <= contact[0]
                                ? launch * t - 0.5 * gravity * t * t
                                : floor[0] + Math.max(0.0, 0.1 * after - 0.5 * gravity * after * after);
                        element.setAnimatedOffset(base.add(vx * horizontal, y, vz * horizontal), false);
                        // The tumble grows with flight time and stops growing at contact.
                        // Afterwards it eases within 10 ticks toward 180 degrees about x, keeping
                        // the y yaw of index·19.
                        Vec3 rotation = new Vec3(
                                (5 + index) * Math.min(t, contact[0]),
                                index * 19,
                                (index % 2 == 0 ? 3 : -3) * Math.min(t, contact[0]));
                        if (after > 0.0) rotation = rotation.lerp(new Vec3(180.0, index * 19, 0.0),
                                Math.min(1.0, after / 10.0));
                        element.setAnimatedRotation(rotation, false);
                    },
                    element -> clock[0], SmoothMovementUtils.linear()) {
            });
        }
    }

    /**
     * Shows the caption for ticks, with a non-blocking companion instruction that moves its
     * pointer to scenePoint each tick, so the text follows the turret if physics moves it.
     */
    private static void say(CreateSceneBuilder scene, int line, int ticks, Vec3 point,
                            PonderPalette palette) {
        var text = scene.overlay().showText(ticks).attachKeyFrame().colored(palette)
                .text(TEXT[line]).pointAt(point).placeNearTarget();
        scene.addInstruction(new PonderInstruction() {
            private int age;

            @Override
            public void reset(PonderScene s) {
                age = 0;
            }

            @Override
            public boolean isComplete() {
                return age >= ticks;
            }

            @Override
            public boolean isBlocking() {
                return false;
            }

            @Override
            public void tick(PonderScene s) {
                text.pointAt(scenePoint(s, point));
                age++;
            }
        });
    }

    private static Vec3 scenePoint(PonderScene scene, Vec3 point) {
        // Without both physics mods, scene points equal world points.
        return ModList.get().isLoaded("sable") && ModList.get().isLoaded("simulated")
                ? SablePonderPhysics.project(scene.getWorld(), point) : point;
    }

    /**
     * Draws the 12 edges of the selection's bounding box as outliner lines, re-projected through
     * scenePoint every tick for ticks ticks. An empty selection queues nothing.
     */
    private static void movingOutline(CreateSceneBuilder scene, PonderPalette palette,
                                      Selection selection, int ticks) {
        AABB box = null;
        for (BlockPos pos : selection) {
            // Each position contributes a unit block box, and minmax grows the union.
            box = box == null ? new AABB(pos)
                    : box.minmax(new AABB(pos));
        }
        if (box == null) {
            return;
        }
        Vec3[] corners = new Vec3[8];
        // Bit 0 of n picks x, bit 1 picks y and bit 2 picks z, so corner 5 is (maxX, minY, maxZ).
        for (int n = 0; n < 8; n++) {
            corners[n] = new Vec3((n & 1) == 0 ? box.minX : box.maxX,
                    (n & 2) == 0 ? box.minY : box.maxY,
                    (n & 4) == 0 ? box.minZ : box.maxZ);
        }
        // One identity key per edge, so each line is updated in place and reset can remove exactly
        // these lines.
        Object[] keys = IntStream.range(0, 12)
                .mapToObj(n -> new Object()).toArray();
        scene.addInstruction(new PonderInstruction() {
            private int age;

            @Override
            public void reset(PonderScene s) {
                age = 0;
                for (Object key : keys) {
                    s.getOutliner().remove(key);
                }
            }

            @Override
            public boolean isComplete() {
                return age >= ticks;
            }

            @Override
            public boolean isBlocking() {
                return false;
            }

            @Override
            public void tick(PonderScene s) {
                Vec3[] points = new Vec3[8];
                for (int n = 0; n < 8; n++) {
                    points[n] = scenePoint(s, corners[n]);
                }
                int edge = 0;
                for (int n = 0; n < 8; n++) {
                    // For each corner and each axis it sits low on, an edge runs to the corner
                    // with that bit set. That is 8 corners times 3 axes, halved, giving exactly 12
                    // edges, which matches the number of keys.
                    for (int bit = 1; bit <= 4; bit <<= 1) {
                        if ((n & bit) == 0) {
                            s.getOutliner().showLine(keys[edge++], points[n], points[n | bit])
                                    .colored(palette.getColor()).lineWidth(0.03125f);
                        }
                    }
                }
                age++;
            }
        });
    }

    private static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    private static void click(CreateSceneBuilder scene, Vec3 point) {
        scene.addInstruction(s -> s.getWorld().playLocalSound(point.x, point.y, point.z,
                SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 0.45f, 1.1f, false));
    }

    /**
     * Non-blocking camera scale tween from from to to over duration ticks; callers must idle long
     * enough for it to finish.
     */
    private static void zoom(CreateSceneBuilder scene, float from, float to, int duration) {
        scene.addInstruction(new PonderInstruction() {
            private int age;

            @Override
            public void reset(PonderScene s) {
                age = 0;
            }

            @Override
            public boolean isComplete() {
                return age >= duration;
            }

            @Override
            public boolean isBlocking() {
                return false;
            }

            @Override
            public void tick(PonderScene s) {
                // age is incremented before use, so the first tick is already past from and the
                // last lands exactly on to.
                double t = Math.min(1.0, (double) ++age / duration);
                // Smoothstep easing 3t² − 2t³. For 0.43 to 0.85, the midpoint t 0.5 gives a scale
                // of 0.64.
                t = t * t * (3.0 - 2.0 * t);
                s.builder().scaleSceneView((float) (from + (to - from) * t));
            }
        });
    }

    private static void strike(CreateSceneBuilder scene) {
        // The shell starts 6 blocks east and 0.08 higher. Its speed of 1.2 per tick covers that
        // run in the following 5-tick idle, after which it is discarded and replaced by dust
        // particles and the explosion sound.
        Vec3 start = IMPACT.add(6.0, 0.08, 0.0);
        Vec3 direction = IMPACT.subtract(start).normalize();
        var link = scene.world().createEntity(level -> {
            var shell = new HEShellProjectile(CBCEntityTypes.HE_SHELL.get(), level);
            shell.setPos(start);
            shell.setOrientation(direction);
            shell.setDeltaMovement(direction.scale(1.2));
            return shell;
        });
        scene.idle(5);
        scene.world().modifyEntity(link, Entity::discard);
        scene.effects().emitParticles(IMPACT,
                scene.effects().simpleParticleEmitter(CookoffRegistries.IMPACT_DUST.get(),
                        new Vec3(0.04, 0.04, 0.0)), 8f, 1);
        scene.addInstruction(s -> CBCSoundEvents.SHELL_EXPLOSION.playAt(
                s.getWorld(), IMPACT.x, IMPACT.y, IMPACT.z, 0.55f, 1.2f, false));
    }
}
