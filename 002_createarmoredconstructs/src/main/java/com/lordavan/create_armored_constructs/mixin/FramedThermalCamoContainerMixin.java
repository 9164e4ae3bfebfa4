/*
 * Adds a thermal damage slot to FramedBlocks camo containers. The factory mixins read and write it
 * through CamoDamageCarrier. When a container is copied for a new block state, the slot is
 * forwarded to the copy.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.CamoDamageCarrier;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xfacthd.framedblocks.api.camo.block.AbstractBlockCamoContainer;

/** Stores thermal damage on a camo container and hands it on when the container is copied with a new state. */
@Pseudo
@Mixin(targets = "xfacthd.framedblocks.api.camo.block.AbstractBlockCamoContainer", remap = false)
abstract class FramedThermalCamoContainerMixin implements CamoDamageCarrier
{
    /**
     * Stays null until a factory hook or copy sets it. Null means no precise record is held, and
     * readers fall back to the block state. Nothing here saves it to disk.
     */
    @Unique
    private ArmorThermalRecord arcon$damage;

    @Override
    public ArmorThermalRecord arcon$getThermalDamage()
    {
        return arcon$damage;
    }

    @Override
    public void arcon$setThermalDamage(ArmorThermalRecord damage)
    {
        arcon$damage = damage;
    }

    /**
     * copyWithState returns a new container object whose unique field starts empty. Without this
     * hook, rotating a block would drop its precise damage.
     */
    @Inject(method = "copyWithState", at = @At("RETURN"), require = 0)
    private void arcon$keepDamageWhenRotating(BlockState state, CallbackInfoReturnable<AbstractBlockCamoContainer<?>> cir)
    {
        // The copy shares the same record reference, and only for states where armour damage
        // applies. Copies to other states keep a null record.
        if (ArmorDamage.applies(state) && cir.getReturnValue() != null)
            ((CamoDamageCarrier) cir.getReturnValue()).arcon$setThermalDamage(arcon$damage);
    }
}
