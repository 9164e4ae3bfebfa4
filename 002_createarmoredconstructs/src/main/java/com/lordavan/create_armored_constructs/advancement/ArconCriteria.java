/*
 * Declares the mod's custom advancement trigger types in a deferred register under the "arcon"
 * namespace. The holders can be referenced right away but only resolve once register has attached
 * the register to the mod event bus during startup.
 */
package com.lordavan.create_armored_constructs.advancement;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Mod-local advancement triggers. */
public final class ArconCriteria {
    private static final DeferredRegister<CriterionTrigger<?>> TRIGGERS = DeferredRegister.create(
        Registries.TRIGGER_TYPE, "arcon");

    public static final DeferredHolder<CriterionTrigger<?>, MinedBlockTrigger> MINED_BLOCK =
        TRIGGERS.register("mined_block", MinedBlockTrigger::new);
    public static final DeferredHolder<CriterionTrigger<?>, CraftedRhaTrigger> CRAFTED_RHA =
        TRIGGERS.register("crafted_rha", CraftedRhaTrigger::new);

    private ArconCriteria() {
    }

    public static void register(IEventBus modEventBus) {
        // Must run during mod construction, before registries freeze, or the two triggers never
        // become available.
        TRIGGERS.register(modEventBus);
    }
}
