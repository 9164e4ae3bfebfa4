/*
 * classify is the entry point used by AmmoSnapshot: it screens out empty stacks and applies
 * dampness around classifyRound. classifyRound picks a profile from config blacklists, overrides,
 * tags and Create Big Cannons compat checks. The dynamicCookoff setting switches it between a
 * dynamic path and a legacy tag-first path.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.compat.CBCAmmunitionCompat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Maps item stacks to ammunition profiles using config overrides, compat inspection and item tags,
 * with an inert profile as the final value.
 */
public final class AmmunitionClassifier {
    private AmmunitionClassifier() {}

    public static AmmoProfile classify(ItemStack stack) {
        if (stack.isEmpty() || CBCAmmunitionCompat.empty(stack)) return AmmoProfile.NONE;
        AmmoProfile profile = classifyRound(stack);
        // moist only sets the damp flag, so applying it again to a profile classifyRound already
        // marked damp changes nothing.
        return CBCAmmunitionCompat.damp(stack) ? profile.moist() : profile;
    }

    /** Classifies a stack, returning an inert profile for ignored, blacklisted or empty rounds. */
    public static AmmoProfile classifyRound(ItemStack stack) {
        if (stack.isEmpty()) return AmmoProfile.NONE;
        ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // The ignored tag and the blacklist take precedence over every other rule, including
        // config overrides.
        if (stack.is(CookoffTags.IGNORED) || c.ammunitionBlacklist.get().contains(id)) return AmmoProfile.NONE;
        if (CBCAmmunitionCompat.empty(stack)) return AmmoProfile.NONE;

        if (c.dynamicCookoff.get()) {
            AmmoProfile override = AmmunitionProfiles.override(stack);
            if (override != null) return CBCAmmunitionCompat.damp(stack) ? override.moist() : override;
            AmmoProfile p = CBCAmmunitionCompat.classify(stack);
            // A compat projectile with no reactive facets but with the explosive tag is upgraded
            // to the explosive-shell archetype.
            if (p.type() == AmmoType.PROJECTILE && !p.reactive() && stack.is(CookoffTags.EXPLOSIVE)) p = AmmunitionProfiles.archetype(AmmoType.EXPLOSIVE_SHELL);
            // When compat finds no units, tags decide in priority order: propellant or charge,
            // then explosive, then cartridge, and last the ammo tag or whitelist as a projectile.
            if (p.units() <= 0) {
                if (stack.is(CookoffTags.PROPELLANT) || stack.is(CookoffTags.CHARGE)) p = AmmunitionProfiles.archetype(AmmoType.PROPELLANT);
                else if (stack.is(CookoffTags.EXPLOSIVE)) p = AmmunitionProfiles.archetype(AmmoType.EXPLOSIVE_SHELL);
                else if (stack.is(CookoffTags.CARTRIDGE)) p = AmmunitionProfiles.archetype(AmmoType.CARTRIDGE);
                else if (stack.is(CookoffTags.AMMO) || c.ammunitionWhitelist.get().contains(id)) p = AmmunitionProfiles.archetype(AmmoType.PROJECTILE);
            }
            return CBCAmmunitionCompat.damp(stack) ? p.moist() : p;
        }

        // Legacy mode checks tags before compat, the reverse of the dynamic path, and a
        // whitelisted item only reaches PROJECTILE, which AmmoProfile.of gives no reactive facets.
        AmmoProfile profile;
        if (stack.is(CookoffTags.PROPELLANT) || stack.is(CookoffTags.CHARGE)) profile = AmmoProfile.of(AmmoType.PROPELLANT);
        else if (stack.is(CookoffTags.EXPLOSIVE)) profile = AmmoProfile.of(AmmoType.EXPLOSIVE_SHELL);
        else if (stack.is(CookoffTags.CARTRIDGE)) profile = AmmoProfile.of(AmmoType.CARTRIDGE);
        else {
            profile = CBCAmmunitionCompat.classifyLegacy(stack);
            if (profile.type() == AmmoType.NONE && (stack.is(CookoffTags.AMMO) || c.ammunitionWhitelist.get().contains(id))) profile = AmmoProfile.of(AmmoType.PROJECTILE);
        }
        return CBCAmmunitionCompat.damp(stack) ? profile.moist() : profile;
    }
}
