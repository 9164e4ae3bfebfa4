// Stand-in for Minecraft's CriteriaTriggers (not the real class): the vanilla triggers the arcon mod's data names.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class CriteriaTriggers {
    public static final ImpossibleTrigger IMPOSSIBLE = Registry.register(BuiltInRegistries.TRIGGER_TYPES, "impossible", new ImpossibleTrigger());

    private CriteriaTriggers() {
    }
}
