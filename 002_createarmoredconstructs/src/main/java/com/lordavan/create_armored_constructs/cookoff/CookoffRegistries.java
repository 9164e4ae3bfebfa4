/*
 * Declares the cook-off particle types and sound events under the arcon namespace. The particle
 * holders sit on this class's own deferred register, which register attaches to the mod event bus.
 * The sound holders are added to CreateArmoredConstructs.SOUND_EVENTS instead, so register does
 * not attach them. Every holder is added to its register when this class initializes, and it can
 * only be resolved after the matching registry event has fired. Reading a holder earlier, such as
 * from a static field of another class, fails.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Particle and sound registrations. */
public final class CookoffRegistries {
    private CookoffRegistries() {}

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "arcon");
    /**
     * Each particle type is a SimpleParticleType, which takes no extra options, so spawning one
     * needs only the type itself.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME =
        PARTICLES.register("ammo_cookoff_flame", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE =
        PARTICLES.register("ammo_cookoff_smoke", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FIREBALL =
        PARTICLES.register("ammo_cookoff_fireball", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUST =
        PARTICLES.register("ammo_cookoff_dust", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT_DUST =
        PARTICLES.register("armor_impact_dust", () -> new SimpleParticleType(false));

    /**
     * Registers under "cookoff.<name>" and creates a variable-range event at arcon:cookoff.<name>,
     * so the audible distance follows the played volume rather than a fixed range.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return CreateArmoredConstructs.SOUND_EVENTS.register("cookoff." + name,
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.parse("arcon:cookoff." + name)));
    }

    /**
     * Each call adds a holder to the sound register as this class initializes, so the class must
     * load before the sound registry fires.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> IGNITION = sound("ignition");
    public static final DeferredHolder<SoundEvent, SoundEvent> BURNING = sound("burning");
    public static final DeferredHolder<SoundEvent, SoundEvent> INTENSE = sound("intense");
    public static final DeferredHolder<SoundEvent, SoundEvent> VENT = sound("vent");
    public static final DeferredHolder<SoundEvent, SoundEvent> HATCH_BURST = sound("hatch_burst");
    public static final DeferredHolder<SoundEvent, SoundEvent> POP = sound("pop");
    public static final DeferredHolder<SoundEvent, SoundEvent> DETONATION = sound("detonation");
    public static final DeferredHolder<SoundEvent, SoundEvent> VEHICLE_BLAST = sound("vehicle_blast");
    public static final DeferredHolder<SoundEvent, SoundEvent> VEHICLE_DEBRIS = sound("vehicle_debris");
    public static final DeferredHolder<SoundEvent, SoundEvent> VEHICLE_FAR_EXPLOSION = sound("vehicle_far_explosion");
    public static final DeferredHolder<SoundEvent, SoundEvent> VEHICLE_FAR_HE = sound("vehicle_far_he");
    public static final DeferredHolder<SoundEvent, SoundEvent> VEHICLE_FAR_30MM = sound("vehicle_far_30mm");

    /**
     * Must be called with the mod event bus during mod construction, before registration runs.
     */
    public static void register(IEventBus modBus) { PARTICLES.register(modBus); }
}
