/*
 * Scores how likely stored ammunition is to ignite, and advances a cook-off incident through the
 * burning, critical and detonation phases. step changes the shared AmmoCookoffIncident fields in
 * place, so callers must call it repeatedly with the elapsed ticks. Nothing beyond age changes
 * until age reaches ignitionTicks, and once the phase is DETONATION or exploded is set, further
 * calls do nothing.
 */
package com.lordavan.create_armored_constructs.cookoff;

public final class PressureSimulation {
	private PressureSimulation() {}
	public static double ignitionChance(AmmoSnapshot snapshot, double baseChance, double heatSeverity, boolean wet, double water) {
		if (!snapshot.reactive()) return 0.0;
		// Averages sensitivity over the rounds held.
		double sensitivity = snapshot.sensitivity() / snapshot.ammo();
		// Wet ammo takes the water factor directly; otherwise it is blended by the damp share of
		// the ammo, e.g. water 0.2 with half the ammo damp gives 1 - 0.8 * 0.5 = 0.6.
		double wetFactor = wet ? water : 1.0 - (1.0 - water) * Math.clamp(snapshot.dampAmmo() / snapshot.ammo(), 0.0, 1.0);
		// Larger stockpiles raise the chance: 256 rounds gives 0.8 + sqrt(256)/16 = 1.8, and the
		// size term is capped at 2.0 from about 369 rounds.
		return Math.clamp(baseChance * sensitivity * Math.clamp(heatSeverity, 0.1, 3.0) * (0.8 + Math.min(1.2, Math.sqrt(snapshot.ammo()) / 16.0)) * wetFactor, 0.0, 1.0);
	}

	public static void step(AmmoCookoffIncident incident, int ticks, int duration) {
		step(incident, ticks, duration, 1.0, false);
	}

	public static void step(AmmoCookoffIncident incident, int ticks, int duration, double fireMultiplier, boolean composition) {
		if (incident.phase == AmmoCookoffPhase.DETONATION || incident.exploded) return;
		// Converts ticks to seconds at 20 ticks per second, so the rates below are per second.
		double seconds = ticks / 20.0;
		incident.age += ticks;
		if (incident.age < incident.ignitionTicks) return;
		int burnAge = incident.age - incident.ignitionTicks;
		// Burning ammo starts at the square root of the load and doubles after 40 ticks of
		// burning, never exceeding the whole load.
		incident.burningAmmo = Math.min(incident.fuel.ammo(), Math.sqrt(incident.fuel.ammo()) * (1.0 + burnAge / 40.0));
		double progress = Math.clamp(burnAge / (double) duration, 0.0, 1.0);
		// Remaining ammo falls linearly to 30% of the load when progress reaches 1.
		incident.remainingAmmo = incident.fuel.ammo() * (1.0 - 0.7 * progress);
		double gasInput = 0.6 * Math.sqrt(Math.max(0.0, incident.fuel.pressure() + (composition ? incident.fuel.explosive() : 0.0))) * (0.5 + 0.5 * progress);
		// Venting bleeds pressure in proportion to the current pressure; the result stays within 0
		// to 100.
		incident.pressure = Math.clamp(incident.pressure + seconds * (gasInput - incident.venting * incident.pressure * 1.6), 0.0, 100.0);
		incident.heat = Math.clamp(incident.heat + seconds * 0.12 * Math.sqrt(Math.max(0.0, incident.fuel.burn())) * fireMultiplier * (1.0 - incident.venting * 0.35), 0.0, 100.0);
		incident.confinement = 1.0 - incident.venting;
		incident.ventingHistory += incident.venting * seconds;
		incident.phase = progress >= 0.65 || incident.pressure >= 10.0 || incident.heat >= 8.0 ? AmmoCookoffPhase.CRITICAL : AmmoCookoffPhase.BURNING;
		// Detonation overrides CRITICAL when the burn has run its full duration, or after 40 ticks
		// of burning with pressure at 18 or more.
		if (progress >= 1.0 || burnAge >= 40 && incident.pressure >= 18.0) incident.phase = AmmoCookoffPhase.DETONATION;
	}
}
