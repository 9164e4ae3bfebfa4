/*
 * Maps a projectile descriptor to a threat template through data-driven match rules, and turns a
 * template into a ThreatProfile at impact time. parse first builds a per-entity explosive power
 * table from cannon projectile properties. It then parses each profile into a Rule, logging and
 * dropping invalid ones, and sorts the rules so that the most specific match comes first. resolve
 * takes the first matching rule, fills in inherited explosive power from the table and memoizes
 * the result, including a miss, in a synchronized LRU cache.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

public final class EraProjectileProfiles {
	/**
	 * When inheritExplosion is set, resolve replaces explosivePower with the entity's native
	 * explosion value.
	 */
	public record Template(ResourceLocation type, double penetrationScale, double explosivePower, double shapedChargePower, boolean inheritExplosion) {
		public Template(ResourceLocation type, double penetrationScale, double explosivePower, double shapedChargePower) {
			this(type, penetrationScale, explosivePower, shapedChargePower, false);
		}

		/**
		 * Penetration is incoming times penetrationScale, and kinetic energy is derived from mass
		 * and speed; explosive and shaped-charge power are copied unchanged. Example: incoming 2
		 * with a scale of 1.5 gives a penetration of 3.
		 */
		public ThreatProfile impact(double incoming, double speed, double mass, double incidence) {
			return new ThreatProfile(type, ThreatProfile.safeProduct(incoming, penetrationScale),
				ThreatProfile.kineticEnergy(mass, speed), explosivePower, shapedChargePower, speed, mass, incidence);
		}
	}

	/**
	 * specificity is 0 when the rule has an entity, item or block field, 1 when it has only tag
	 * fields plus any traits, and 2 for traits or a namespace alone. priority orders rules within
	 * the same specificity.
	 */
	private record Rule(ResourceLocation id, int priority, int specificity, Map<String, Set<ResourceLocation>> match,
		String namespace, Template template) {
		boolean matches(ProjectileDescriptor d) {
			// An empty namespace places no limit on the namespace.
			if (!namespace.isEmpty() && !namespace.equals(d.entity().getNamespace())) return false;
			for (Map.Entry<String, Set<ResourceLocation>> entry : match.entrySet()) {
				Set<ResourceLocation> values = entry.getValue();
				boolean ok = switch (entry.getKey()) {
					case "entity" -> values.contains(d.entity());
					// The item and block fields never match a descriptor whose value for them is
					// null.
					case "item" -> d.item() != null && values.contains(d.item());
					case "block" -> d.block() != null && values.contains(d.block());
					// A tag field needs at least one tag in common, while traits needs every
					// listed trait to be present.
					case "entity_tag" -> !Collections.disjoint(values, d.entityTags());
					case "item_tag" -> !Collections.disjoint(values, d.itemTags());
					case "block_tag" -> !Collections.disjoint(values, d.blockTags());
					case "traits" -> d.traits().containsAll(values);
					default -> false;
				};
				// Fields combine as AND: every listed field must hold, and within a field any one
				// listed id is enough, except for traits.
				if (!ok) return false;
			}
			return true;
		}
	}

	private final List<Rule> rules;
	private final Map<ResourceLocation, Double> nativeExplosion;

	private EraProjectileProfiles(List<Rule> rules) { this(rules, Map.of()); }

	private EraProjectileProfiles(List<Rule> rules, Map<ResourceLocation, Double> nativeExplosion) {
		// The copies make the rules and the explosion table fixed, so only the cache changes after
		// construction.
		this.rules = List.copyOf(rules);
		this.nativeExplosion = Map.copyOf(nativeExplosion);
	}
	public static EraProjectileProfiles empty() { return new EraProjectileProfiles(List.of()); }
	/**
	 * Returns profiles with the same rules and explosion table but a new, empty cache.
	 */
	public EraProjectileProfiles fresh() { return new EraProjectileProfiles(rules, nativeExplosion); }
	/**
	 * An entity missing from the table gets 0.
	 */
	public double nativeExplosion(ResourceLocation entity) { return nativeExplosion.getOrDefault(entity, 0.0); }
	/** Drops all memoized template lookups. */
	public synchronized void clear() { cache.clear(); }
	public int size() { return rules.size(); }

	/** Bounded least-recently-used memo of resolved templates, keyed by descriptor. */
	private final Map<ProjectileDescriptor, Optional<Template>> cache = new LinkedHashMap<>(64, 0.75f, true);
	private static final int CACHE_LIMIT = 2048;

	public synchronized Optional<Template> resolve(ProjectileDescriptor descriptor) {
		Optional<Template> found = cache.get(descriptor);
		// A cached Optional.empty() is returned as well, so a descriptor with no match is not
		// scanned again; null means the descriptor is not cached yet.
		if (found != null) return found;
		// The four-argument constructor is used for the inherited copy, so the cached template has
		// inheritExplosion set to false.
		found = rules.stream().filter(r -> r.matches(descriptor)).findFirst().map(Rule::template)
			.map(t -> t.inheritExplosion() ? new Template(t.type(), t.penetrationScale(),
				nativeExplosion(descriptor.entity()), t.shapedChargePower()) : t);
		// An access-ordered LinkedHashMap keeps the least recently used key first, so removing it
		// before the insert keeps the size at 2048 or below.
		if (cache.size() >= CACHE_LIMIT) cache.remove(cache.keySet().iterator().next());
		cache.put(descriptor, found);
		return found;
	}

	/**
	 * With no cannon properties, every inherited explosive power resolves to 0.
	 */
	public static EraProjectileProfiles parse(Map<ResourceLocation, JsonElement> data) {
		return parse(data, Map.of());
	}

	/**
	 * Templates without their own explosive_power inherit the explosive power that the CBC properties give
	 * for their entity.
	 */
	public static EraProjectileProfiles parse(Map<ResourceLocation, JsonElement> data,
		Map<ResourceLocation, JsonElement> cbcProperties) {
		// One explosive power value per entity, taken from the CBC projectile properties.
		Map<ResourceLocation, Double> nativeExplosion = new HashMap<>();
		cbcProperties.forEach((id, value) -> {
			try {
				JsonObject o = value.getAsJsonObject();
				// explosive_power takes precedence. Otherwise the larger of the block-damaging and
				// entity-damaging powers is used, with a missing one counting as 0; for example,
				// block 3 and entity 5 give 5. Negative results are skipped, and a bad entry is
				// only logged, so the other entries still load.
				if (o.has("explosive_power")) {
					double power = EraJson.number(o, "explosive_power", 0);
					if (power >= 0) nativeExplosion.put(id, power);
				} else if (o.has("block_damaging_explosive_power") || o.has("entity_damaging_explosive_power")) {
					double power = Math.max(EraJson.number(o, "block_damaging_explosive_power", 0), EraJson.number(o, "entity_damaging_explosive_power", 0));
					if (power >= 0) nativeExplosion.put(id, power);
				}
			} catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException ex) {
				LoggerFactory.getLogger("arcon/era").warn("Invalid CBC explosive properties for {}: {}", id, ex.getMessage());
			}
		});
		List<Rule> result = new ArrayList<>();
		data.forEach((id, value) -> {
			try {
				JsonObject o = value.getAsJsonObject();
				if (!o.has("match") || !o.has("threat_type")) throw new IllegalArgumentException("match and threat_type are required");
				JsonObject match = o.getAsJsonObject("match");
				HashMap<String, Set<ResourceLocation>> fields = new HashMap<>();
				String namespace = "";
				for (Map.Entry<String, JsonElement> entry : match.entrySet()) {
					// namespace is a plain string kept apart from the match fields, not a set of
					// resource locations.
					if (entry.getKey().equals("namespace")) { namespace = entry.getValue().getAsString(); continue; }
					if (!Set.of("entity", "item", "block", "entity_tag", "item_tag", "block_tag", "traits").contains(entry.getKey()))
						throw new IllegalArgumentException("unknown match field " + entry.getKey());
					Set<ResourceLocation> ids = new HashSet<>();
					// A field may be a single id or an array of ids; an empty array is rejected
					// just below.
					if (entry.getValue().isJsonArray()) for (JsonElement v : entry.getValue().getAsJsonArray()) ids.add(ResourceLocation.parse(v.getAsString()));
					else ids.add(ResourceLocation.parse(entry.getValue().getAsString()));
					if (ids.isEmpty()) throw new IllegalArgumentException("empty match " + entry.getKey());
					fields.put(entry.getKey(), Set.copyOf(ids));
				}
				// A rule with nothing to match on would match every projectile, so it is rejected.
				if (fields.isEmpty() && namespace.isEmpty()) throw new IllegalArgumentException("match must not be empty");
				// base_properties is optional; the scale defaults to 1 and both powers default to
				// 0.
				JsonObject p = o.has("base_properties") ? o.getAsJsonObject("base_properties") : new JsonObject();
				double scale = EraJson.number(p, "penetration_scale", 1), explosive = EraJson.number(p, "explosive_power", 0),
					shaped = EraJson.number(p, "shaped_charge_power", 0);
				if (scale < 0 || explosive < 0 || shaped < 0) throw new IllegalArgumentException("base_properties must be nonnegative");
				// Example: entity plus traits gives 0, item_tag alone gives 1, and traits alone or
				// a namespace alone gives 2.
				int specificity = fields.keySet().stream().anyMatch(k -> Set.of("entity", "item", "block").contains(k)) ? 0 :
					fields.keySet().stream().anyMatch(k -> k.endsWith("_tag")) ? 1 : 2;
				// priority defaults to 0. Explosive power is inherited exactly when
				// base_properties lacks explosive_power.
				result.add(new Rule(id, o.has("priority") ? o.get("priority").getAsInt() : 0, specificity, Map.copyOf(fields),
					namespace, new Template(ResourceLocation.parse(o.get("threat_type").getAsString()), scale,
						explosive, shaped, !p.has("explosive_power"))));
			} catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException | ClassCastException
				| ResourceLocationException ex) {
				LoggerFactory.getLogger("arcon/era").error("ERA projectile profile {} rejected: {}", id, ex.getMessage());
			}
		});
		// Lower specificity comes first, then higher priority, then id. Because resolve takes the
		// first match, an exact entity rule always beats a tag rule whatever their priorities.
		result.sort(Comparator.comparingInt(Rule::specificity).thenComparing(
			Comparator.comparingInt(Rule::priority).reversed()).thenComparing(Rule::id));
		return new EraProjectileProfiles(result, nativeExplosion);
	}
}
