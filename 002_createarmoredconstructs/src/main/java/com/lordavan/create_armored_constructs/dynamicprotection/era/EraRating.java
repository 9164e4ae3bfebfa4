/*
 * Rates a protection profile from its ERA interactions and maps the score to a display tier. Rules
 * holds ascending level thresholds and nonnegative weights, and checks them at construction.
 * Rules.parse falls back to empty rules when the JSON is absent or invalid, and empty rules always
 * give level 1.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionTier;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public final class EraRating {
	private EraRating() {}

	public record ResolvedDynamicProtectionProfile(DynamicProtectionData.DynamicProtectionProfileSpec profile,
		double rating, DynamicProtectionTier tier) {}

	public record Rules(List<Double> thresholds, double strengthWeight, double breadthWeight, double capacityWeight) {
		/**
		 * Because previous starts at -1, thresholds must be nonnegative as well as strictly
		 * ascending. At most 31 thresholds are allowed, which gives levels 1 to 32.
		 */
		public Rules { thresholds = List.copyOf(thresholds); double previous = -1;
			for (double t : thresholds) {
				if (!Double.isFinite(t) || t <= previous) throw new IllegalArgumentException(
					"level thresholds must be finite, nonnegative and ascending");
				previous = t;
			}
			if (thresholds.size() > 31 || !Double.isFinite(strengthWeight) || strengthWeight < 0 ||
				!Double.isFinite(breadthWeight) || breadthWeight < 0 || !Double.isFinite(capacityWeight) || capacityWeight < 0) {
					throw new IllegalArgumentException("invalid rating weights or more than 32 levels");
				}
		}
		public static Rules empty() { return new Rules(List.of(), 0, 0, 0); }

		public static Rules parse(JsonElement value) {
			if (value == null) return empty();
			try {
				JsonObject o = value.getAsJsonObject();
				ArrayList<Double> list = new ArrayList<>();
				if (!o.has("thresholds")) throw new IllegalArgumentException("thresholds is required");
				for (JsonElement t : o.getAsJsonArray("thresholds")) list.add(t.getAsDouble());
				// Weights left out default to strength 1, breadth 0 and capacity 0.
				return new Rules(list, EraJson.number(o, "strength_weight", 1),
					EraJson.number(o, "breadth_weight", 0), EraJson.number(o, "capacity_weight", 0));
			} catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException | ClassCastException e) {
				LoggerFactory.getLogger("arcon/era").error("ERA arcon:levels rejected: {}", e.getMessage());
				return empty();
			}
		}
	}

	public static ResolvedDynamicProtectionProfile resolve(DynamicProtectionData.DynamicProtectionProfileSpec profile,
	                                                           Rules rules) {
		double strength = 0, capacity = 0, weight = 0;
		int breadth = 0;
		for (EraRules.Interaction i : profile.rules().interactions().values()) {
			// Only interactions that reduce or are effective against a threat count toward the rating.
			if (i.reduction() <= 0 && i.effectiveness() <= 0) continue;
			// Example: reduction 2, maxThreat 10, effectiveness 0.5 and score weight 1 add 7 to
			// strength and 10 to capacity.
			strength += (i.reduction() + i.maxThreat() * i.effectiveness()) * i.scoreWeight();
			capacity += i.maxThreat() * i.scoreWeight();
			weight += i.scoreWeight();
			breadth++;
		}
		// The weighted strength and capacity are averaged over the total score weight, then scaled
		// by 1 + breadthWeight × ln(1 + breadth); a total weight of 0 gives a score of 0. With the
		// example above and the default weights, the score is 7.
		double score = weight == 0 ? 0 : (strength * rules.strengthWeight() + capacity * rules.capacityWeight()) / weight
			* (1 + rules.breadthWeight() * Math.log1p(breadth));
		int level = 1;
		// The level rises by one for each threshold the score reaches; thresholds [5, 10] with a
		// score of 7 give level 2.
		for (double threshold : rules.thresholds()) if (score >= threshold) level++;
		return new ResolvedDynamicProtectionProfile(profile, score, DynamicProtectionTier.fromDisplayValue(level));
	}
}
