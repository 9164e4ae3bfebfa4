/*
 * Resolves Create Big Cannons projectile impacts against dynamic protection platforms using the
 * ERA services. impact finds the platform that was struck, either the block reported by the cannon
 * code or a neighbouring platform crossed just before it, and picks the struck part. It then
 * builds a threat through select and resolves it against that part's profile and mask. On
 * activation it consumes the part, shrinks the projectile through applyResidual and reports STOP
 * or PENETRATE. The projectile's persistent data keys carry state between successive impacts of
 * the same projectile, and select reads back the cumulative residual fraction that applyResidual
 * writes.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactContext;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactService;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraProjectileProfiles;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ImpactResolution;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ProjectileDescriptor;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ProjectileThreatAdapters;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ThreatProfile;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ImpactThreatContexts;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ProjectileObservation;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ThreatClassification;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.UnknownProjectileRuntime;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraActivationPayload;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.config.CBCConfigs;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

public final class DynamicProtectionCbcCompatibility {

	private DynamicProtectionCbcCompatibility() {
	}

	/**
	 * Read once when the class loads, so the mod check stays fixed for the rest of the session.
	 */
	private static final boolean SABLE = ModList.get().isLoaded("sable");

	/**
	 * Returns null whenever this code makes no decision: protection disabled, no platform found,
	 * no alive slots, no part at the hit point, no threat, or an indirect hit that was not
	 * stopped.
	 */
	@Nullable
	public static AbstractCannonProjectile.ImpactResult impact(AbstractCannonProjectile projectile,
															   BlockState state, BlockHitResult original, Vec3 velocity) {
		ArconServerConfig.DynamicProtectionCategory config = ArconConfigs.server().dynamicProtection;
		if (!config.enabled.get()) return null;
		BlockHitResult hit = findPlatformHit(projectile, state, original, velocity);
		if (hit == null) return null;
		if (!(projectile.level().getBlockEntity(hit.getBlockPos()) instanceof DynamicProtectionBlockEntity platform)) return null;
		// True when the block the cannon code reported is itself the platform; indirect hits found
		// by findPlatformHit only return a result when the projectile is stopped.
		boolean direct = original.getBlockPos().equals(hit.getBlockPos());
		if (platform.countAliveSlots() == 0) return null;
		// The client never resolves ERA; a direct hit simply penetrates and no platform state
		// changes.
		if (projectile.level().isClientSide) return direct ? new AbstractCannonProjectile.ImpactResult(
				AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE, false) : null;
		Vec3 localHit = hit.getLocation();
		Vec3 effect = localHit;
		// With sable loaded, the hit point and velocity are converted by EraSableCoordinates, and
		// the effect position used for the payload and the remembered context can differ from the
		// hit used for part lookup.
		if (SABLE) {
			EraSableCoordinates.Contact contact = EraSableCoordinates.contact(platform, localHit, velocity);
			localHit = contact.hit();
			velocity = contact.velocity();
			effect = contact.effect();
		}
		int part = platform.impactPartAt(localHit);
		// A negative part means no part lies at that point, and a zero mask means the part has
		// nothing left to react.
		if (part < 0 || platform.impactMask(part) == 0) return null;
		Selection selection = select(projectile, hit, velocity);
		ThreatProfile threat = selection.threat();
		if (threat == null) return null;
		DynamicProtectionData.DynamicProtectionProfileSpec profile = platform.impactProfile(part);
		EraImpactContext context = new EraImpactContext(hit.getBlockPos(), platform.getBlockState(),
				platform.getAttachmentOffset(), localHit, projectile.getUUID(), projectile.level().getGameTime());
		// The mask is read before resolve and consumeImpactPart, so both resolve and remember see
		// the state the part had before this impact.
		int originalMask = platform.impactMask(part);
		ImpactResolution result = EraImpactService.resolve(profile, originalMask, context, threat);
		// The observation is present only when the unknown-projectile runtime was consulted, and
		// it is remembered whether or not the ERA activated.
		if (selection.observation() != null) {
			ImpactThreatContexts.remember(projectile, platform, part, context, originalMask,
					selection.observation(), result.activated(), effect);
		}
		// Without activation the platform is untouched, and a direct hit penetrates as usual.
		if (!result.activated()) return direct ? new AbstractCannonProjectile.ImpactResult(
				AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE, false) : null;
		platform.consumeImpactPart(part);
		if (result.destroyPlatform()) {
			platform.destroyImpactPart(part);
		} else {
			projectile.getPersistentData().putLong("arcon_era_platform", hit.getBlockPos().asLong());
			projectile.getPersistentData().putLong("arcon_era_platform_tick", projectile.level().getGameTime());
		}
		applyResidual(projectile, threat, result);
		if (projectile.level() instanceof ServerLevel server) EraActivationPayload.send(server, effect);
		if (config.debug.get()) {
			CreateArmoredConstructs.LOGGER.debug("ERA {} at {}: {} -> {} ({})", profile.id(), hit.getBlockPos(),
					threat.magnitude(), result.residual().magnitude(), result.outcome());
		}
		// Zero or negative residual magnitude stops the projectile; otherwise a direct hit
		// penetrates with the reduced threat.
		boolean stopped = result.residual().magnitude() <= 0.0;
		return stopped ? new AbstractCannonProjectile.ImpactResult(
				AbstractCannonProjectile.ImpactResult.KinematicOutcome.STOP, true) : direct ? new AbstractCannonProjectile.ImpactResult(
				AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE, false) : null;
	}

	/**
	 * Scales mass by residual over incoming magnitude: threat 200 and residual 50 give ratio 0.25,
	 * so mass 40 becomes 10. The stored residual starts at 1.0 and multiplies across impacts, so a
	 * later ratio of 0.5 leaves 0.125. A threat of zero magnitude leaves the ratio at 1, so
	 * nothing changes.
	 */
	public static void applyResidual(AbstractCannonProjectile projectile, ThreatProfile threat, ImpactResolution result) {
		double ratio = threat.magnitude() > 0.0 ? result.residual().magnitude() / threat.magnitude() : 1.0;
		projectile.setProjectileMass((float)(projectile.getProjectileMass() * ratio));
		CompoundTag data = projectile.getPersistentData();
		double previous = data.contains("arcon_era_residual") ? data.getDouble("arcon_era_residual") : 1.0;
		data.putDouble("arcon_era_residual", previous * ratio);
	}

	/**
	 * The observation is null unless no data template or adapter produced a threat.
	 */
	private record Selection(ThreatProfile threat, ProjectileObservation observation) {
	}

	/**
	 * Same threat selection as impact, with the observation dropped.
	 */
	@Nullable
	public static ThreatProfile classify(AbstractCannonProjectile projectile, BlockHitResult hit, Vec3 velocity) {
		return select(projectile, hit, velocity).threat();
	}

	private static Selection select(AbstractCannonProjectile projectile, BlockHitResult hit, Vec3 velocity) {
		ArconServerConfig.DynamicProtectionCategory config = ArconConfigs.server().dynamicProtection;
		double speed = velocity.length();
		double mass = projectile.getProjectileMass();
		// Non-finite speed or mass, or a mass of zero or less, yields no threat, so impact returns
		// null.
		if (!Double.isFinite(speed) || !Double.isFinite(mass) || mass <= 0.0) return new Selection(null, null);
		// Cosine between the flight direction and the inward face normal, clamped at zero: 1.0
		// head-on, 0.5 at 60 degrees, and 0 for motion parallel to or away from the face.
		double incidence = Math.max(0.0, velocity.normalize().dot(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).reverse()));
		// Taking example config values, speed 30, a minimum of 20 and a scale of 0.1 give a bonus
		// of 2; speeds below the minimum keep a bonus of 1.
		double bonus = 1.0 + Math.max(0.0,
				(speed - CBCConfigs.server().munitions.minVelocityForPenetrationBonus.getF())
						* CBCConfigs.server().munitions.penetrationBonusScale.getF());
		// With mass 10, speed 30, incidence 0.5 and bonus 2, incoming is 300.
		double incoming = mass * speed * incidence * bonus;
		if (!Double.isFinite(incoming)) return new Selection(null, null);
		ProjectileDescriptor key = ProjectileThreatAdapters.descriptor(projectile, descriptor(projectile));
		Optional<EraProjectileProfiles.Template> template = DynamicProtectionData.snapshot().projectiles().resolve(key);
		// Threat sources are tried in order: data-driven template, projectile adapters,
		// unknown-projectile analysis, then the generic fallback when config allows it.
		ThreatProfile threat = template
				.map(t -> t.impact(incoming, speed, mass, incidence))
				.orElse(null);
		if (threat == null) {
			threat = ProjectileThreatAdapters.describe(projectile, key, incoming, incidence).orElse(null);
		}
		ProjectileObservation observation = null;
		if (threat == null) {
			observation = UnknownProjectileRuntime.observe(projectile, key.entity(), incoming, incidence);
			ThreatClassification analysis = UnknownProjectileRuntime.analyze(projectile, key.entity(), observation);
			if (analysis != null && analysis.usable()) threat = analysis.threat();
		}
		if (threat == null && config.genericFallback.get()) {
			double explosive = DynamicProtectionData.snapshot().projectiles().nativeExplosion(key.entity());
			// The fallback type is explosive when the data gives the entity a positive native
			// explosion, and kinetic otherwise.
			threat = new ThreatProfile(ResourceLocation.parse(explosive > 0.0 ? "arcon:generic_explosive" : "arcon:generic_kinetic"),
					incoming, ThreatProfile.kineticEnergy(mass, speed), explosive, 0.0, speed, mass, incidence);
		}
		// Only explosive and shaped-charge power take the stored residual fraction, clamped to
		// 0..1; penetration and kinetic power come from the current mass, which applyResidual has
		// already reduced. A non-finite stored value is ignored.
		if (threat != null && projectile.getPersistentData().contains("arcon_era_residual")) {
			double ratio = projectile.getPersistentData().getDouble("arcon_era_residual");
			if (Double.isFinite(ratio)) {
				ratio = Math.max(0.0, Math.min(1.0, ratio));
				threat = new ThreatProfile(threat.type(), threat.penetration(), threat.kineticPower(),
						threat.explosivePower() * ratio, threat.shapedChargePower() * ratio,
						threat.velocity(), threat.mass(), threat.incidence());
			}
		}
		return new Selection(threat, observation);
	}

	/**
	 * Returns the hit unchanged when the reported block is already a platform, and null when no
	 * adjacent platform's shape lies on the traced segment.
	 */
	@Nullable
	private static BlockHitResult findPlatformHit(AbstractCannonProjectile projectile, BlockState state,
												  BlockHitResult hit, Vec3 velocity) {
		if (state.getBlock() instanceof DynamicProtectionBlock) return hit;
		// Trace back along the flight path and pick the nearest neighbouring platform the projectile crossed
		Vec3 end = hit.getLocation();
		// Only the six blocks adjacent to the reported block are checked, along a segment starting
		// 1.5 blocks back against the velocity.
		Vec3 start = end.subtract(velocity.normalize().scale(1.5));
		BlockHitResult best = null;
		double distance = Double.POSITIVE_INFINITY;
		for (Direction face : Direction.values()) {
			BlockPos pos = hit.getBlockPos().relative(face);
			if (!(projectile.level().getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be)) continue;
			BlockHitResult candidate = be.getBlockState().getShape(projectile.level(), pos).clip(start, end, pos);
			// The candidate closest to the segment start is the first platform crossed; because
			// the comparison is strict, a tie keeps the earlier face in Direction order.
			if (candidate != null && start.distanceToSqr(candidate.getLocation()) < distance) {
				best = candidate;
				distance = start.distanceToSqr(candidate.getLocation());
			}
		}
		return best;
	}

	/**
	 * Big cannon projectiles add the item and block ids and tags of their rendered munition block;
	 * other projectiles carry only the entity id and entity type tags. The last set is always
	 * empty here.
	 */
	private static ProjectileDescriptor descriptor(AbstractCannonProjectile projectile) {
		BlockState munition = projectile instanceof AbstractBigCannonProjectile big ? big.getRenderedBlockState() : null;
		ResourceLocation entity = BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType());
		Set<ResourceLocation> tags = projectile.getType().builtInRegistryHolder().tags()
				.map(t -> t.location()).collect(Collectors.toUnmodifiableSet());
		if (munition == null) return new ProjectileDescriptor(entity, null, null, tags, Set.of(), Set.of(), Set.of());
		Item item = munition.getBlock().asItem();
		return new ProjectileDescriptor(entity, BuiltInRegistries.ITEM.getKey(item), BuiltInRegistries.BLOCK.getKey(munition.getBlock()), tags,
				item.builtInRegistryHolder().tags().map(t -> t.location()).collect(Collectors.toUnmodifiableSet()),
				munition.getTags().map(t -> t.location()).collect(Collectors.toUnmodifiableSet()), Set.of());
	}
}
