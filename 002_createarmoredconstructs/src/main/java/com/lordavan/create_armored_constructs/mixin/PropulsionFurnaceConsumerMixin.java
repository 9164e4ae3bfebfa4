/*
 * Injects at the start of the burner's thermostat check and forces a true result when the block
 * directly above is a furnace multiblock whose FORMED property is true. In every other case the
 * method returns without setting a value, so the burner's own logic decides.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlock;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes a Propulsion burner burn whenever a formed furnace multiblock sits
 * directly above it.
 */
@Pseudo
@Mixin(targets = "dev.propulsionteam.propulsionsimulated.content.heat.burners.AbstractBurnerBlockEntity",
        remap = false)
public abstract class PropulsionFurnaceConsumerMixin {

    @Inject(method = "shouldThermostatBurn", at = @At("HEAD"), cancellable = true)
    private void arcon$acceptIndustrialFurnace(CallbackInfoReturnable<Boolean> cir) {
        BlockEntity burner = (BlockEntity) (Object) this;
        // Without a level the neighbour cannot be read, so the original check runs untouched.
        if (burner.getLevel() == null) {
            return;
        }
        BlockState above = burner.getLevel().getBlockState(burner.getBlockPos().above());
        // The type check comes first so that getValue is only asked for FORMED on a block that
        // declares it. Setting the return value also cancels the rest of the original method.
        if (above.getBlock() instanceof FurnaceMultiblockBlock
                && above.getValue(FurnaceMultiblockBlock.FORMED)) {
            cir.setReturnValue(true);
        }
    }
}
