/*
 * Lets ArconConfigPresentation replace the comment shown for each config value in Create's config
 * screen. The hook intercepts the getComment call inside ValueEntry's constructor and hands both
 * the original text and the ValueSpec to ArconConfigPresentation.comment. The constructor then
 * uses the returned string in place of the original.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.ArconConfigPresentation;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.createmod.catnip.config.ui.entries.ValueEntry;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ValueEntry.class, remap = false)
public abstract class ArconConfigCommentMixin {
    @ModifyExpressionValue(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/common/ModConfigSpec$ValueSpec;getComment()Ljava/lang/String;"
            )
    )
    private String arcon$comment(
            String original,
            @Local(argsOnly = true) ModConfigSpec.ValueSpec spec
    ) {
        // The spec is taken from the constructor's own arguments, which lets the replacement
        // depend on which value is being built.
        return ArconConfigPresentation.comment(spec, original);
    }
}
