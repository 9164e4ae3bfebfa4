/*
 * Brackets every Sable block move during assembly with ArmorThermalTransfer. Begin receives the
 * level, transform and block positions before the move, and complete is called for the level
 * afterwards. The two calls always pair, because complete sits in a finally block and runs even
 * when the wrapped move throws.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalTransfer;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Wraps Sable's block move during assembly so armor thermal state is carried
 * along with the moved blocks; the transfer is always completed, even if the
 * move fails.
 */
@Mixin(SubLevelAssemblyHelper.class)
public final class SableThermalAssemblyMixin {

    @WrapMethod(method = "moveBlocks")
    private static void arcon$transferThermal(
            ServerLevel level,
            SubLevelAssemblyHelper.AssemblyTransform transform,
            Iterable<BlockPos> blocks,
            Operation<Void> original) {
        // Called before the original move, so begin sees the blocks while they are still at their
        // source positions.
        ArmorThermalTransfer.begin(level, transform, blocks);
        try {
            original.call(level, transform, blocks);
        } finally {
            ArmorThermalTransfer.complete(level);
        }
    }
}
