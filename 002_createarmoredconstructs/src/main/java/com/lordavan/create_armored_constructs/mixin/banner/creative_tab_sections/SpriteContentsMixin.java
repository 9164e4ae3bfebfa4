/*
 * Gives each sprite's contents a slot for its animation ticker and fills it whenever createTicker
 * returns. Other code can then read or replace that ticker through the SpriteContentsExtension
 * getter and setter.
 */
package com.lordavan.create_armored_constructs.mixin.banner.creative_tab_sections;

import com.lordavan.create_armored_constructs.client.banner.mixininterface.SpriteContentsExtension;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteTicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SpriteContents.class)
public class SpriteContentsMixin implements SpriteContentsExtension{
    @Unique
    private SpriteTicker arcon$ticker;

    @Override
    public SpriteTicker arcon$getTicker(){
        return arcon$ticker;
    }

    @Override
    public void arcon$setTicker(SpriteTicker ticker){
        arcon$ticker=ticker;
    }

    @Inject(method="createTicker",at=@At("RETURN"))
    private void arcon$captureTicker(CallbackInfoReturnable<SpriteTicker> cir){
        // Only records the result; the return value itself passes through unchanged.
        arcon$setTicker(cir.getReturnValue());
    }
}
