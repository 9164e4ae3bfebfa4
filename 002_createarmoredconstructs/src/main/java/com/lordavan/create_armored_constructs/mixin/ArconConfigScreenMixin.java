/*
 * Adapts Create's config sub-menu screen for specs that ArconConfigPresentation owns. Every
 * Map.forEach in the screen is wrapped. For owned specs, each key and value visit is routed
 * through withEntry together with the screen's spec and config type, while other specs iterate
 * unchanged. Labels from toHumanReadable pass through entryLabel. Building a LabeledEntry from a
 * string can be replaced by an entry supplied by the presentation.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.ArconConfigPresentation;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.function.BiConsumer;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.config.ui.SubMenuConfigScreen;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SubMenuConfigScreen.class, remap = false)
public abstract class ArconConfigScreenMixin {
    @Shadow protected ModConfigSpec spec;
    @Shadow @Final public ModConfig.Type type;

    @WrapOperation(
            method = "*",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;forEach(Ljava/util/function/BiConsumer;)V")
    )
    private void arcon$entries(Map<Object, Object> values,
                               BiConsumer<Object, Object> consumer, Operation<Void> original) {
        // Ownership is checked once per forEach call, so a screen for another spec pays only this
        // check.
        if (!ArconConfigPresentation.owns(this.spec)) {
            original.call(values, consumer);
            return;
        }
        // withEntry receives the screen's own visit as a runnable, so the screen builds an entry
        // for a key only if, and when, withEntry runs it.
        original.call(values, (BiConsumer<Object, Object>)
                (key, value) -> ArconConfigPresentation.withEntry(this.spec, this.type, key, value,
                        () -> consumer.accept(key, value)));
    }

    @ModifyExpressionValue(
            method = "*",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/createmod/catnip/config/ui/SubMenuConfigScreen;toHumanReadable(Ljava/lang/String;)Ljava/lang/String;"
            )
    )
    private static String arcon$label(String original) {
        return ArconConfigPresentation.entryLabel(original);
    }

    @WrapOperation(
            method = "*",
            at = @At(value = "NEW", target = "(Ljava/lang/String;)Lnet/createmod/catnip/config/ui/ConfigScreenList$LabeledEntry;")
    )
    private static ConfigScreenList.LabeledEntry arcon$list(String fallback,
                                                            Operation<ConfigScreenList.LabeledEntry> original) {
        // A null from listEntry means no replacement, and the usual entry is built from the
        // fallback text; like the label hook, this one also runs without knowing the spec.
        ConfigScreenList.LabeledEntry entry = ArconConfigPresentation.listEntry();
        return entry != null ? entry : original.call(fallback);
    }

}
