/*
 * Parses the ERA rule block of a protection profile from JSON and supplies the finite-number
 * reader that the other ERA parsers share. rules requires slot_cost and the activation,
 * interactions and overmatch objects. It builds one Interaction per interactions key. Missing
 * fields and non-finite numbers raise IllegalArgumentException, and Gson may throw its own
 * exceptions on wrongly typed values.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class EraJson {
	private EraJson() {}

	public static EraRules rules(JsonObject o) {
		if (!o.has("slot_cost") || !o.has("activation") || !o.has("interactions") || !o.has("overmatch")
			|| !o.get("activation").isJsonObject() || !o.get("interactions").isJsonObject() || !o.get("overmatch").isJsonObject()) {
			throw new IllegalArgumentException("required: slot_cost, activation, interactions, overmatch");
		}
		HashMap<ResourceLocation, EraRules.Interaction> interactions = new HashMap<>();
		for (Map.Entry<String, JsonElement> entry : o.getAsJsonObject("interactions").entrySet()) {
			JsonObject r = entry.getValue().getAsJsonObject();
			// Each key must parse as a resource location, so a key that resolves to the same
			// location as an earlier one replaces it. reduction, effectiveness and max_threat
			// default to 0, and score_weight defaults to 1.
			interactions.put(ResourceLocation.parse(entry.getKey()), new EraRules.Interaction(
				number(r, "reduction", 0), number(r, "effectiveness", 0),
				number(r, "max_threat", 0), number(r, "score_weight", 1)));
		}
		JsonObject over = o.getAsJsonObject("overmatch");
		// catastrophic_ratio defaults to 2, and destroy_platform is false unless it is present and
		// true.
		return new EraRules(o.get("slot_cost").getAsInt(), number(o.getAsJsonObject("activation"), "minimum_threat", 0),
			interactions, number(over, "catastrophic_ratio", 2),
			over.has("destroy_platform") && over.get("destroy_platform").getAsBoolean());
	}

	public static double number(JsonObject o, String key, double fallback) {
		// Only non-finite values are rejected, so negative numbers pass through; a NaN value
		// throws an exception that names the key.
		double value = o.has(key) ? o.get(key).getAsDouble() : fallback;
		if (!Double.isFinite(value)) throw new IllegalArgumentException(key + " must be finite");
		return value;
	}
}
