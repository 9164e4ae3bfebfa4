/*
 * Resolves one impact on a protection part by computing the hit sector from the context and
 * passing the profile rules, occupancy mask, sector and threat to EraResolver. The server's
 * dynamic-protection settings are read on every call rather than stored.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;

public final class EraImpactService {
	private EraImpactService() {}

	public static ImpactResolution resolve(DynamicProtectionData.DynamicProtectionProfileSpec profile,
	                                       int mask, EraImpactContext context, ThreatProfile threat) {
		// Reading the config here means a changed setting applies to the next impact.
		ArconServerConfig.DynamicProtectionCategory c = ArconConfigs.server().dynamicProtection;
		return EraResolver.resolve(profile.rules(), mask, context.sector(profile), threat,
			new EraResolver.Settings(c.enabled.get(), c.effectiveness.get(), c.destroyPlatforms.get(),
				c.catastrophicMultiplier.get()));
	}
}
