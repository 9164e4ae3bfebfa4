/*
 * The collision policy for welded Sable bodies, driven as WeldingPhysicsCollisionMixin drives it
 * from the Rapier pipeline's section additions and removals; the live-edit rules (collision off
 * pulls the body's sections, back on re-adds the occupied ones); a level's records go on unload.
 */
package com.lordavan.create_armored_constructs.welding;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.support.ArconTestHost;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test builds a new Sable sub-level holding two stone blocks 32 apart in y, so they fall in
 * different 16-block sections; tearDown forgets the body, clears both blocks and removes the
 * sub-level.
 */
class WeldingCollisionPolicyTest {
    private ServerLevel level;
    private ServerSubLevel body;
    private RapierPhysicsPipeline pipeline;
    private BlockPos first;
    private BlockPos second;

    @BeforeEach
    void setUp() {
        level = ArconTestHost.boot().level();
        var container = SubLevelContainer.getContainer(level);
        body = container.createSubLevel(null, 64, new Pose3d());
        // The cast assumes the container's pipeline is the Rapier one; the tests query hasSection
        // on it directly.
        pipeline = (RapierPhysicsPipeline) container.physicsSystem().getPipeline();
        first = body.getPlot().getCenterBlock();
        // Thirty-two blocks up is two sections higher, so first and second yield distinct section
        // keys.
        second = first.above(32);
        for (BlockPos pos : new BlockPos[] {first, second}) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            // expandBounds brings both positions inside the plot, which is where
            // refreshPhysicsCollision and endLiveEdit find the sections to re-add.
            body.getPlot().expandBounds(pos);
        }
    }

    @AfterEach
    void tearDown() {
        // forgetBody runs first so a live edit left open by a failing assertion does not carry
        // into the next test.
        WeldingCollisionPolicy.forgetBody(level, body.getUniqueId());
        level.setBlock(first, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(second, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        SubLevelContainer.getContainer(level).removeSubLevel(body, SubLevelRemovalReason.REMOVED);
    }

    private static long key(BlockPos pos) {
        // Packs the section coordinates into the long key that both the pipeline and the policy
        // use.
        return SectionPos.asLong(SectionPos.of(pos).x(), SectionPos.of(pos).y(), SectionPos.of(pos).z());
    }

    /** The pipeline is handed a section of the body: the mixin reports it and cancels it while collision is off. */
    private void sectionAdded(BlockPos pos) {
        LevelChunkSection section = level.getChunk(pos).getSection(level.getSectionIndex(pos.getY()));
        SectionPos at = SectionPos.of(pos);
        // The enabled flag is read before reporting: sectionChanged receives whether the section
        // holds any non-air block, and the pipeline addition runs only while collision is on,
        // otherwise the addition is cancelled.
        boolean enabled = WeldingCollisionPolicy.physicsCollisionEnabled(level, body.getUniqueId());
        WeldingCollisionPolicy.sectionChanged(level, body.getUniqueId(), key(pos), !section.hasOnlyAir(), enabled);
        if (enabled) pipeline.handleChunkSectionAddition(section, at.x(), at.y(), at.z(), true);
    }

    @Test
    void sectionsOfABodyReachThePhysicsWorldAndAreTracked() {
        sectionAdded(first);
        // A body with no live edit reads as enabled.
        assertTrue(WeldingCollisionPolicy.physicsCollisionEnabled(level, body.getUniqueId()));
        assertTrue(pipeline.hasSection(key(first)));
        // A removal is reported, and the first refresh rebuilds the body's sections from the plot.
        pipeline.handleChunkSectionRemoval(SectionPos.x(key(first)), SectionPos.y(key(first)), SectionPos.z(key(first)));
        // The second section never went through sectionAdded, yet the refresh brings it in as
        // well, which shows the rebuild works from the plot and not only from sections already
        // reported.
        WeldingCollisionPolicy.sectionRemoved(level, body.getUniqueId(), key(first));
        WeldingCollisionPolicy.refreshPhysicsCollision(level, body);
        assertTrue(pipeline.hasSection(key(first)) && pipeline.hasSection(key(second)));
    }

    @Test
    void aLiveEditPullsTheBodysSectionsAndTheEndReaddsTheOccupiedOnes() {
        sectionAdded(first);
        // Beginning an edit turns collision off and pulls the already uploaded first section out
        // of the pipeline.
        WeldingCollisionPolicy.beginLiveEdit(level, body);
        assertFalse(WeldingCollisionPolicy.physicsCollisionEnabled(level, body.getUniqueId()));
        assertFalse(pipeline.hasSection(key(first)), "collision off pulls the uploaded section");
        // While the edit is open, the addition is still reported to the policy as occupied but
        // never reaches the pipeline.
        sectionAdded(second);
        assertFalse(pipeline.hasSection(key(second)), "an addition while editing is cancelled");

        // Ending the edit re-adds every occupied section, both the one pulled at the start and the
        // one cancelled during the edit.
        WeldingCollisionPolicy.endLiveEdit(level, body);
        assertTrue(WeldingCollisionPolicy.physicsCollisionEnabled(level, body.getUniqueId()));
        assertTrue(pipeline.hasSection(key(first)) && pipeline.hasSection(key(second)), "collision on re-adds both");

        // An emptied section is dropped on the next refresh instead of being re-added.
        level.setBlock(second, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // The removal is reported with occupied = false, so the following begin/end cycle brings
        // back only the first section.
        pipeline.handleChunkSectionRemoval(SectionPos.x(key(second)), SectionPos.y(key(second)), SectionPos.z(key(second)));
        WeldingCollisionPolicy.sectionChanged(level, body.getUniqueId(), key(second), false, true);
        WeldingCollisionPolicy.beginLiveEdit(level, body);
        WeldingCollisionPolicy.endLiveEdit(level, body);
        assertTrue(pipeline.hasSection(key(first)));
        assertFalse(pipeline.hasSection(key(second)));

        // Forgetting the body also ends its edit.
        WeldingCollisionPolicy.beginLiveEdit(level, body);
        // Forgetting the body while its edit is open drops its record, so it reads enabled again
        // without endLiveEdit.
        WeldingCollisionPolicy.forgetBody(level, body.getUniqueId());
        assertTrue(WeldingCollisionPolicy.physicsCollisionEnabled(level, body.getUniqueId()));
    }

    @Test
    void unloadingALevelDropsItsRecords() {
        // A second ServerLevel with its own dimension key, so its records are kept apart from the
        // overworld's.
        ServerLevel other = new ServerLevel(level.getServer(),
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("steel_test", "welding")));
        ServerSubLevel elsewhere = SubLevelContainer.getContainer(other).createSubLevel(null, 64, new Pose3d());
        // An open edit is the record here: collision reads off until the level goes away.
        WeldingCollisionPolicy.beginLiveEdit(other, elsewhere);
        assertFalse(WeldingCollisionPolicy.physicsCollisionEnabled(other, elsewhere.getUniqueId()));
        // Posting the Unload event drops every record for that level, so the body reads enabled
        // again although its edit never ended.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(other));
        assertTrue(WeldingCollisionPolicy.physicsCollisionEnabled(other, elsewhere.getUniqueId()));
    }
}
