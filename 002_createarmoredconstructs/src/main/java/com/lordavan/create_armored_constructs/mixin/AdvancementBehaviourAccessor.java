/*
 * Exposes the playerId field of Create's AdvancementBehaviour through a generated getter, so other
 * code can read the stored player UUID. Remapping is off because the target is a mod class.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.simibubi.create.foundation.advancement.AdvancementBehaviour;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AdvancementBehaviour.class, remap = false)
public interface AdvancementBehaviourAccessor {
    @Accessor(value = "playerId", remap = false)
    UUID arcon$getPlayerId();
}
