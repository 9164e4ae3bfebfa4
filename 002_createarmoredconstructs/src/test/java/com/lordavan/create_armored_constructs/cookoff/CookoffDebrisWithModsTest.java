package com.lordavan.create_armored_constructs.cookoff;

import static org.junit.jupiter.api.Assertions.*;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CookoffDebrisWithModsTest {
    static StandInLauncher.Handle host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
        level = host.level();
    }

    @Test
    void explore() {
        var c = ArconConfigs.server().ammoCookoff;
        c.baseIgnitionChance.raw().set(1.0);
        c.cookoffMinDelay.raw().set(10);
        c.cookoffMaxDelay.raw().set(10);
        c.burningDuration.raw().set(40);
        c.structuralDebug.raw().set(true);
        System.out.println("LOADED " + SableBridge.LOADED);
        BlockState hull = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("arcon:hull_rolled_snow")).defaultBlockState();
        BlockPos min = new BlockPos(9000, 100, 0), max = new BlockPos(9004, 103, 4);
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            boolean shell = p.getX() == min.getX() || p.getX() == max.getX() || p.getY() == min.getY()
                    || p.getY() == max.getY() || p.getZ() == min.getZ() || p.getZ() == max.getZ();
            level.setBlock(p.immutable(), shell ? hull : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos chestW = new BlockPos(9002, 101, 2);
        level.setBlock(chestW, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestW);
        for (int slot = 0; slot < 4; slot++) chest.setItem(slot, new ItemStack(Items.GUNPOWDER, 64));
        var body = dev.ryanhcode.sable.api.SubLevelAssemblyHelper.assembleBlocks(level, chestW,
            BlockPos.betweenClosedStream(min, max).map(BlockPos::immutable).filter(p -> !level.getBlockState(p).isAir()).toList(),
            new dev.ryanhcode.sable.companion.math.BoundingBox3i(9000,100,0,9004,103,4));
        BlockPos chestPos = body.getPlot().getCenterBlock();
        System.out.println("plot chest " + chestPos + " state " + level.getBlockState(chestPos) + " world " + SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(chestPos)));
        level.setBlock(chestPos.east(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        var m = AmmoCookoffManager.get(level);
        NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, chestPos, level.getBlockState(chestPos), EnumSet.allOf(Direction.class), false));
        for (int n = 0; n < 100 && m.incident(chestPos) == null; n++) host.tick(1);
        var i = m.incident(chestPos);
        c.allowFireIgnition.raw().set(false);
        for (int n = 0; n < 300 && !i.exploded; n++) host.tick(1);
        System.out.println("exploded " + i.exploded + " clusters " + i.plannedClusters + " queued " + i.queuedClusters + " cand " + i.structuralCandidates);
        host.tick(10);
        var d = DebrisLifecycleManager.get(level);
        System.out.println("active " + d.activeCount() + " created " + d.createdWreckage() + " subs " + SubLevelContainer.getContainer(level).getAllSubLevels().size());
        for (var sub : SubLevelContainer.getContainer(level).getAllSubLevels()) System.out.println(sub + " " + sub.getPlot().getBoundingBox().volume() + " " + sub.logicalPose() + " data " + sub.getUserDataTag()+ " v " + com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat.velocityAt(level, sub, Vec3.ZERO));
        System.out.println("vehicle mass " + body.getMassTracker().getMass());
    }
}
