/*
 * Checks, after each mixin is applied, that the hooks each compat mixin is meant to inject really
 * appear in the transformed class, and logs a warning when one doesn't. Only postApply does work;
 * the other plugin callbacks are empty or return defaults, so this plugin never filters or adds
 * mixins. The mixin's simple class name selects a fixed list of feature/handler pairs. Each
 * handler name is then searched for among the method-call instructions of every method in the
 * target. A shared set makes each missing feature warn only once per mod across all targets and
 * threads.
 */
package com.lordavan.create_armored_constructs.compat;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class ArconMixinDiagnostics implements IMixinConfigPlugin {
    /**
     * Keys are "modId:feature description"; add returns false for an already-seen key, which
     * suppresses repeat warnings.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Always true, so every mixin in the config is applied and then checked.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Simple name after the last dot; a name with no dot is kept whole because lastIndexOf
        // gives -1.
        String mixinName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // Each entry is "feature description|injected handler name"
        String[] features = switch (mixinName) {
            case "CopycatsPlusBlockMixin" -> new String[] {
                "material admission|arcon$preserveHullVariant"
            };
            case "CopycatsPlusBlockEntityMixin" -> new String[] {
                "neighbour material variant|arcon$onlyMergeMatchingHullVariants",
                "consumed material variant/damage|arcon$restoreVariantFromConsumedStack",
                "thermal material change|arcon$thermalMaterialChanged"
            };
            case "CopycatsPlusMultiStateBlockEntityMixin" -> new String[] {
                "multipart material variant|arcon$onlyMergeMatchingHullVariants",
                "multipart thermal material change|arcon$thermalPartChanged",
                "multipart consumed damage|arcon$restoreDamagedPart"
            };
            case "FramedBlockCamoFactoryMixin" -> new String[] {
                "camo material admission|arcon$preserveHullVariant"
            };
            case "FramedThermalCamoContainerMixin" -> new String[] {
                "rotated camo damage persistence|arcon$keepDamageWhenRotating"
            };
            case "FramedSimpleCamoFactoryMixin" -> new String[] {
                "crafting material variant|arcon$craftWithHullVariant",
                "returned camo variant/damage|arcon$returnHullVariant",
                "precise camo damage import|arcon$importPreciseDamage",
                "crafted camo damage import|arcon$craftPreciseDamage"
            };
            case "FramedThermalBlockEntityMixin" -> new String[] {
                "thermal camo change|arcon$camoChanged"
            };
            // Mixins not listed get an empty array, so the loop below does nothing for them.
            default -> new String[0];
        };
        // Any name not starting with "Framed" is attributed to copycats, which is also the key
        // prefix and the mod looked up for the version.
        String modId = mixinName.startsWith("Framed") ? "framedblocks" : "copycats";
        for (String feature : features) {
            // Limit 2 splits only at the first bar: parts[0] is the description used in the
            // message and key, parts[1] the handler name searched for.
            String[] parts = feature.split("\\|", 2);
            boolean present = false;
            for (MethodNode method : targetClass.methods) {
                for (AbstractInsnNode instruction : method.instructions) {
                    // Matching uses contains rather than equality, so a handler whose name was
                    // given a prefix or suffix when merged still counts; the loops keep scanning
                    // after a match.
                    if (instruction instanceof MethodInsnNode call && call.name.contains(parts[1])) {
                        present = true;
                    }
                }
            }
            if (!present && WARNED.add(modId + ":" + parts[0])) {
                // The mod list is read only when a warning is actually issued; if it isn't
                // available, or the mod isn't found, the version prints as "unknown".
                LoadingModList mods = LoadingModList.get();
                String version = mods == null ? "unknown" : mods.getMods().stream()
                    .filter(mod -> mod.getModId().equals(modId)).map(mod -> mod.getVersion().toString())
                    .findFirst().orElse("unknown");
                LogUtils.getLogger().warn("[Arcon compatibility] {} {}: missing transformed hook for '{}', target={}. This feature is not verified; material variant/thermal data may not be preserved. Other features remain active.",
                    modId, version, parts[0], targetClassName);
            }
        }
    }
}
