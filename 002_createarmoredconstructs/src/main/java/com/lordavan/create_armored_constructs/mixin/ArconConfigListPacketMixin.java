/*
 * Changes how the arcon mod's list-valued settings travel in Create's serverbound config packet.
 * On the sending side, serialize returns early with ConfigIdListCodec.encode for arcon lists. On
 * the handling side, the deserialize call is wrapped so that arcon lists go through
 * ConfigIdListCodec.decode. Other mods and non-list values keep the original path, so encode and
 * decode must stay inverses of each other.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.config.ConfigIdListCodec;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.createmod.catnip.net.packets.ServerboundConfigPacket;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerboundConfigPacket.class, remap = false)
public abstract class ArconConfigListPacketMixin {
    @Shadow @Final private String modID;

    @Inject(method = "serialize", at = @At("HEAD"), cancellable = true)
    private void arcon$encode(Object value, CallbackInfoReturnable<String> cir) {
        // Setting the return value in this cancellable head injection skips the original serialize
        // body entirely.
        if ("arcon".equals(this.modID) && value instanceof List<?> ids) {
            cir.setReturnValue(ConfigIdListCodec.encode(ids));
        }
    }

    @WrapOperation(
            method = "handle",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/createmod/catnip/net/packets/ServerboundConfigPacket;deserialize(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;"
            )
    )
    private Object arcon$decode(Object type, String text, Operation<Object> original) {
        // This uses the same List test as the encoder, so any text encoded by ConfigIdListCodec is
        // decoded by it as well.
        return "arcon".equals(this.modID) && type instanceof List<?>
                ? ConfigIdListCodec.decode(text) : original.call(type, text);
    }
}
