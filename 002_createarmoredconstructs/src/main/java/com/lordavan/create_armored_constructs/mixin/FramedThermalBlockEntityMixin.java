/*
 * Tells CamoArmorThermal when a FramedBlocks block entity's camo changes or the block entity
 * loads. Thermal damage tracking then follows camo swaps and resumes after a chunk reload. Both
 * injections are optional and do nothing if FramedBlocks' methods are absent.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xfacthd.framedblocks.api.camo.CamoContainer;

@Pseudo
@Mixin(targets = "xfacthd.framedblocks.api.block.blockentity.FramedBlockEntity", remap = false)
abstract class FramedThermalBlockEntityMixin
{
    @Inject(method = "setCamo(Lxfacthd/framedblocks/api/camo/CamoContainer;Z)V", at = @At("TAIL"), require = 0)
    private void arcon$camoChanged(CamoContainer<?, ?> camo, boolean secondary, CallbackInfo ci)
    {
        // The boolean selects which camo slot changed, and is passed on as the label "secondary"
        // or "primary".
        CamoArmorThermal.materialChanged((BlockEntity) (Object) this, secondary ? "secondary" : "primary");
    }

    @Inject(method = "onLoad", at = @At("TAIL"), require = 0)
    private void arcon$resumeThermalDamage(CallbackInfo ci)
    {
        // Runs at the end of onLoad, after FramedBlocks has finished its own load work.
        CamoArmorThermal.loaded((BlockEntity) (Object) this);
    }
}
