/*
 * Handles projectile impacts on dynamic protection blocks on the server. For a projectile that is
 * not a cannon projectile and hits a block entity with occupied slots, it builds a descriptor and
 * computes incoming as speed squared times incidence. It then takes a threat from a data template,
 * the projectile adapters or unknown-projectile analysis, in that order. The hit part is resolved
 * through EraImpactService. The part is consumed, possibly destroyed, and an activation packet
 * sent only if the impact activates and the adapter accepts the residual.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.UnknownProjectileRuntime;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraActivationPayload;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

@EventBusSubscriber(modid = "arcon")
public final class EraProjectileEvents {
	private EraProjectileEvents() {}

	@SubscribeEvent
	public static void impact(ProjectileImpactEvent event) {
		Projectile projectile = event.getProjectile();
		// Handling continues only for a server-side block hit on a protection block entity with at
		// least one occupied slot.
		if (projectile instanceof AbstractCannonProjectile || !(projectile.level() instanceof ServerLevel level) ||
			!(event.getRayTraceResult() instanceof BlockHitResult hit) ||
			!(level.getBlockEntity(hit.getBlockPos()) instanceof DynamicProtectionBlockEntity be) || be.occupiedMask() == 0) return;

		ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType());
		// The base descriptor holds only the entity id and its entity-type tags, with item, block
		// and the remaining sets empty. The adapters receive it and return the descriptor used
		// from here on.
		ProjectileDescriptor descriptor = ProjectileThreatAdapters.descriptor(projectile,
			new ProjectileDescriptor(id, null, null,
				projectile.getType().builtInRegistryHolder().tags().map(t -> t.location()).collect(Collectors.toUnmodifiableSet()),
				Set.of(), Set.of(), Set.of()));
		double speed = projectile.getDeltaMovement().length();
		if (!Double.isFinite(speed)) return;
		// Incidence is the absolute cosine between the travel direction and the hit face normal,
		// so a head-on hit gives 1 and a grazing hit gives close to 0.
		double incidence = Math.abs(projectile.getDeltaMovement().normalize().dot(
			Vec3.atLowerCornerOf(hit.getDirection().getNormal())));
		Optional<EraProjectileProfiles.Template> template =
			DynamicProtectionData.snapshot().projectiles().resolve(descriptor);
		// Example: a speed of 2 and an incidence of 0.5 give 2 × 2 × 0.5 = 2. Templates receive a
		// mass of 1.
		double incoming = ThreatProfile.safeProduct(ThreatProfile.safeProduct(speed, speed), incidence);
		// Prefer a data-driven template; otherwise ask the projectile adapters for an estimate.
		ThreatProfile threat = template.map(t -> t.impact(incoming, speed, 1, incidence))
			.orElseGet(() -> ProjectileThreatAdapters.describe(projectile, descriptor, incoming, incidence).orElse(null));
		if (threat == null) {
			// Unknown projectile: record an observation and try to classify it.
			var observation = UnknownProjectileRuntime.observe(projectile, id, incoming, incidence);
			var analysis = UnknownProjectileRuntime.analyze(projectile, id, observation);
			if (analysis != null && analysis.usable()) threat = analysis.threat();
		}
		if (threat == null) return;

		// A negative part index or an empty part mask leaves nothing to resolve.
		int part = be.impactPartAt(hit.getLocation());
		if (part < 0 || be.impactMask(part) == 0) return;
		// Game time is passed as the fingerprint, which the sector fallback uses when the hit
		// point cannot be used.
		EraImpactContext context = new EraImpactContext(hit.getBlockPos(), be.getBlockState(),
			be.getAttachmentOffset(), hit.getLocation(), projectile.getUUID(), level.getGameTime());
		ImpactResolution result = EraImpactService.resolve(be.impactProfile(part), be.impactMask(part), context, threat);
		// Because of short-circuiting, applyResidual runs only after activation, and its result
		// decides whether the part is consumed.
		if (result.activated() && ProjectileThreatAdapters.applyResidual(projectile, id, threat, result)) {
			be.consumeImpactPart(part);
			if (result.destroyPlatform()) be.destroyImpactPart(part);
			EraActivationPayload.send(level, hit.getLocation());
		}
	}
}
