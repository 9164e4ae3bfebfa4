/*
 * Defines the server configuration tree as one top-level integer and nine categories. Each
 * category is a non-static inner class whose field initializers call the inherited b, d, i, e and
 * ids helpers, so constructing it inside a section lambda registers its keys under that section.
 * registerAll is the only entry point. Until it runs, every category field is null, and the order
 * of the section calls and field declarations is the order of registration. The handles are read
 * later, and UnknownProjectileCategory.settings() copies part of one category into a fresh
 * AnalyzerSettings object whenever it is called.
 */
package com.lordavan.create_armored_constructs.config;

import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.AnalyzerSettings;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The categories below are inner classes rather than static nested ones, so their field
 * initializers reach the helpers of this ArconConfigBase instance through the implicit outer
 * reference. No category can be created without an enclosing ArconServerConfig.
 */
public final class ArconServerConfig extends ArconConfigBase {
    /**
     * A constant identifier for this config. Nothing else in this class reads it.
     */
    @Override
    public String getName() {
        return "server";
    }

    /**
     * Registered at the top level, outside every section, because registerAll creates it before
     * the first section call. Accepted range is 1 to 16. For example, a recipe needing 200
     * progress finishes in 100 heated ticks at 2 and in 13 ticks at 16, since 200 / 16 = 12.5.
     */
    public ConfigInt industrialFurnaceProcessingSpeed;
    /**
     * Every category handle is assigned inside a section lambda in registerAll, so it cannot be
     * final and stays null until registerAll has run. Reading, say, ammoCookoff.enabled before
     * registration throws a NullPointerException.
     */
    public AmmoCookoffCategory ammoCookoff;
    public DynamicProtectionCategory dynamicProtection;
    public UnknownProjectileCategory unknownProjectiles;
    public ArmorThermalCategory armorThermal;
    public ArmorAerodynamicsCategory armorAerodynamics;
    public ExternalHeatCategory externalHeat;
    public PerformanceCategory performance;
    public CompatibilityCategory compatibility;

    @Override
    public void registerAll(ModConfigSpec.Builder builder) {
        // The arguments are default, minimum, maximum, key and comment. Later entries confirm that
        // the first number is the default: their texts say "Default: 2" for a 2.0 value and "15
        // seconds by default" for 300 ticks.
        industrialFurnaceProcessingSpeed = i(2, 1, 16, "industrialFurnaceProcessingSpeed",
                "Recipe progress per heated server tick. 2 halves processing time; 1 restores the original speed. Door animations are unchanged.");

        // Sections register in this order, so compatibility comes first and unknownProjectiles
        // last in the spec. Each lambda constructs its category while the section is open, which
        // lets the field initializers register keys inside it, and then stores the handle.
        // Reordering these calls reorders the generated file.
        section("compatibility", "Material compatibility; recipe/tag changes require a datapack reload after saving.", () -> compatibility = new CompatibilityCategory());
        section("performance", "Work scheduling only; effects, damage and persistent physical bodies are retained.", () -> performance = new PerformanceCategory());
        section("ammoCookoff", "Ammunition ignition, local pressure venting and bounded detonation.", () -> ammoCookoff = new AmmoCookoffCategory());
        section("armorThermal", "Armor heating, corrosion and energy-conserving contact heat transfer.", () -> armorThermal = new ArmorThermalCategory());
        section("armorAerodynamics", "Reduced native Sable linear air damping from exposed armor. No change to contact friction or angular damping.", () -> armorAerodynamics = new ArmorAerodynamicsCategory());
        section("externalHeat", "External sustained heat emissions. Explosions never create these automatically.", () -> externalHeat = new ExternalHeatCategory());
        // The section text comes from the static Comments holder instead of a literal, and it is
        // read at the moment this line runs.
        section("dynamicProtection", Comments.dynamicProtectionSection, () -> dynamicProtection = new DynamicProtectionCategory());
        section("unknownProjectiles", "Collision-only unknown munition analysis; no ticking or world scans.", () -> unknownProjectiles = new UnknownProjectileCategory());
    }

    /**
     * Used only by outputPreference. Its description gives DEFAULT and PREFER_ARCON the same
     * nickel pressing behaviour, so only PREFER_EXTERNAL changes which recipe is selected.
     */
    public enum MaterialOutputPreference { DEFAULT, PREFER_ARCON, PREFER_EXTERNAL }

    /**
     * Both reductions have a maximum of 0.5, so full exposed coverage can remove at most half of
     * the linear air damping. Because the two materials share coverage, a hull fully covered in
     * both does not add 0.2 + 0.2.
     */
    public final class ArmorAerodynamicsCategory {
        public final ConfigBool enabled = b(true, "enabled", "Enable exposed aluminum/titanium armor air-damping compensation. Applies to moving Sable bodies; no extra lift.");
        public final ConfigDouble aluminumDragReduction = d(0.2D, 0.0D, 0.5D, "aluminumDragReduction", "Linear air-damping reduction at full exposed aluminum coverage. Partial coverage is sampled by flight direction. 0.2 = 20%; 0 disables this material.");
        public final ConfigDouble titaniumDragReduction = d(0.2D, 0.0D, 0.5D, "titaniumDragReduction", "Linear air-damping reduction at full exposed titanium coverage. The two materials share coverage, rather than stacking bonuses. 0.2 = 20%.");
    }

    /**
     * Holds only nested sections and has no keys of its own. Its package-private constructor opens
     * three sub-sections while the compatibility section lambda is still running, so the three
     * fields stay null until that constructor finishes.
     */
    public final class CompatibilityCategory {
        public MaterialsCategory materials;
        public MaterialRecipesCategory recipes;
        public OreGenerationCategory oreGeneration;

        CompatibilityCategory() {
            // Each sub-section lambda builds its category and assigns the matching field. These
            // sections are opened from inside the outer compatibility lambda, which nests them
            // under it.
            section("materials", "Equivalent chemistry and form only. Save, then /reload; world generation affects new chunks only.", () -> materials = new MaterialsCategory());
            section("recipes", "Only managed equivalent nickel pressing results are selected; other processing inputs are partitioned.", () -> recipes = new MaterialRecipesCategory());
            section("oreGeneration", "Keep registry entries and existing chunks. Save, then /reload or restart before exploring new chunks.", () -> oreGeneration = new OreGenerationCategory());
        }
    }

    /**
     * Nine independent boolean keys, all defaulting to true. This class creates no link between
     * enableCrossModMaterials and the narrower accept and export flags, so any interplay between
     * them is decided wherever they are read.
     */
    public final class MaterialsCategory {
        public final ConfigBool enableCrossModMaterials = b(true, "enableCrossModMaterials", "Enable shared material inputs and exports. Save and /reload.");
        public final ConfigBool acceptExternalIngots = b(true, "acceptExternalIngots", "Accept equivalent external ingots in Arcon recipes. Save and /reload.");
        public final ConfigBool acceptExternalPlates = b(true, "acceptExternalPlates", "Accept equivalent external plates/sheets in Arcon recipes. Save and /reload.");
        public final ConfigBool acceptExternalRawMaterials = b(true, "acceptExternalRawMaterials", "Accept equivalent raw materials, ores and crushed ores. Save and /reload.");
        public final ConfigBool acceptExternalOtherMaterials = b(true, "acceptExternalOtherMaterials", "Accept equivalent pure dusts and coke, keeping alloys separate. Save and /reload.");
        public final ConfigBool exportArconMaterialsToCommonTags = b(true, "exportArconMaterialsToCommonTags", "Publish Arcon materials to c tags. Save and /reload; other mods' tags remain intact.");
        public final ConfigBool enableCreateProcessingCompatibility = b(true, "enableCreateProcessingCompatibility", "Enable external inputs in Arcon Create processing recipes, with collision protection. Save and /reload.");
        public final ConfigBool enableExternalRecipeCompatibility = b(true, "enableExternalRecipeCompatibility", "Extend verified hard-coded TFMG nickel smelting inputs without changing yields. Save and /reload.");
        public final ConfigBool preventDuplicateProcessingRecipes = b(true, "preventDuplicateProcessingRecipes", "Partition overlapping Arcon processing inputs and select one equivalent nickel press recipe. Save and /reload.");
    }

    public final class MaterialRecipesCategory {
        /**
         * An enum key typed by MaterialOutputPreference. For example, with PREFER_EXTERNAL and two
         * equivalent external nickel pressing recipes installed, the one with the lower ID is
         * chosen.
         */
        public final ConfigEnum<MaterialOutputPreference> outputPreference = e(MaterialOutputPreference.DEFAULT, "outputPreference", "DEFAULT/PREFER_ARCON keep Arcon nickel pressing output; PREFER_EXTERNAL selects the lowest-ID installed equivalent external recipe. Save and /reload.");
    }

    /**
     * avoidEquivalentExternalOres is the only flag here that defaults to false. By default, Arcon
     * deposits therefore generate even where an external block shares their exact common ore tag.
     * The eight per-ore flags are separate keys from enabled.
     */
    public final class OreGenerationCategory {
        public final ConfigBool enabled = b(true, "enabled", "Generate Arcon ores in new chunks; never unregister blocks or edit existing chunks. Save and /reload.");
        public final ConfigBool avoidEquivalentExternalOres = b(false, "avoidEquivalentExternalOres", "Skip an Arcon deposit only when its exact common ore tag contains an external block. Save and /reload.");
        public final ConfigBool chromium = b(true, "chromium", "Generate chromite deposits. New chunks only; save and /reload.");
        public final ConfigBool tungsten = b(true, "tungsten", "Generate wolframite deposits. New chunks only; save and /reload.");
        public final ConfigBool manganese = b(true, "manganese", "Generate manganese deposits, separately from magnesium. New chunks only; save and /reload.");
        public final ConfigBool bauxite = b(true, "bauxite", "Generate bauxite deposits; bauxite is not pure aluminum. New chunks only; save and /reload.");
        public final ConfigBool nickel = b(true, "nickel", "Generate nickel deposits. New chunks only; save and /reload.");
        public final ConfigBool magnesite = b(true, "magnesite", "Generate magnesite deposits. New chunks only; save and /reload.");
        public final ConfigBool rutile = b(true, "rutile", "Generate rutile deposits. New chunks only; save and /reload.");
        public final ConfigBool borate = b(true, "borate", "Generate borate deposits. New chunks only; save and /reload.");
    }

    /**
     * Per-tick work budgets. Several are described as shared across dimensions, so the limit
     * applies to the server as a whole rather than to each level. At 20 ticks per second, the
     * default bombDetonationsPerTick of 4 admits up to 80 deferred bomb explosions per second.
     */
    public final class PerformanceCategory {
        /**
         * The widest budget here, allowed from 256 to 131,072 operations.
         * blowoutPanels.maxAnalysisOpsPerTick is described as counted inside it.
         */
        public final ConfigInt cookoffPreparationOperationsPerTick = i(16_384, 256, 131_072, "cookoffPreparationOperationsPerTick", "Shared read-only scan, candidate, graph and host query budget across dimensions; blast deadlines are never delayed for preparation.");
        public final ConfigInt thermalContactCellsPerTick = i(4_096, 64, 65_536, "thermalContactCellsPerTick", "Shared bounded thermal contact discovery across dimensions; no chunk loading.");
        public final ConfigInt cookoffHeatDiscoveryNodesPerTick = i(16_384, 64, 131_072, "cookoffHeatDiscoveryNodesPerTick", "Shared post-blast heat discovery work across server dimensions.");
        /**
         * Records deferred past this budget keep their elapsed time, so throttling delays thermal
         * updates without losing heat progress.
         */
        public final ConfigInt thermalUpdatesPerTick = i(4_096, 128, 65_536, "thermalUpdatesPerTick", "Shared thermal update budget; deferred records retain elapsed time.");
        public final ConfigInt contraptionDiscoveryCellsPerTick = i(4_096, 128, 65_536, "contraptionDiscoveryCellsPerTick", "Shared incremental contraption heat discovery work.");
        public final ConfigInt bombDetonationsPerTick = i(4, 1, 32, "bombDetonationsPerTick", "Deferred CBC bomb explosions; no queued explosion is discarded.");
        /**
         * Allowed range is 1 to 64 with a default of 8, twice bombDetonationsPerTick, because
         * removal and explosion are separate lifecycle stages that each consume work.
         */
        public final ConfigInt bombLifecycleOpsPerTick = i(8, 1, 64, "bombLifecycleOpsPerTick", "Shared bomb removal/explosion work, preserving separated native lifecycle stages.");
    }

    /**
     * Instantiated only from the AmmoCookoffCategory constructor, so its keys sit in a
     * blowoutPanels section nested under ammoCookoff.
     */
    public final class BlowoutPanelsCategory {
        public final ConfigBool enabled = b(true, "enabled", "Enable purpose-built blow-out panels.");
        public final ConfigBool reliefEnabled = b(true, "reliefEnabled", "Only successfully ejected panels grant pressure relief.");
        public final ConfigBool protectFromCbcCollateral = b(true, "protectFromCbcCollateral", "Keep panels out of CBC penetration ImpactExplosion terrain damage; direct hits and ordinary explosions remain effective.");
        public final ConfigBool localStoragePlacement = b(true, "localStoragePlacement", "Allow panels above ammunition storage to open without a sealed compartment; enclosure quality still controls protection.");
        public final ConfigBool countExteriorOpenings = b(true, "countExteriorOpenings", "Include real clear roof openings alongside surviving panels; never create fragments from air.");
        /**
         * The maximum is 0.99, so a single fully open outlet can never redirect all of the
         * detonation energy. The default redirects 0.95 of it.
         */
        public final ConfigDouble ventEnergyAbsorption = d(0.95D, 0.0D, 0.99D, "ventEnergyAbsorption", "Fraction of detonation energy redirected by one fully open confirmed outlet. Partial outlet area scales this fraction; failed panel transfers give no protection.");
        /**
         * Default, minimum and maximum are all 8, so 8 is the only accepted value. The key exposes
         * the fixed physical limit rather than offering a choice.
         */
        public final ConfigInt maxThickness = i(8, 8, 8, "maxThickness", "Physical limit, in pixels. Always eight.");
        public final ConfigBool requireClearVentPath = b(true, "requireClearVentPath", "Reject blocked outward native/world corridors.");
        public final ConfigBool requireIsolation = b(true, "requireIsolation", "Require strong enclosing boundaries for maximum protection, not for local panel opening.");
        public final ConfigBool requireStructuralSupport = b(true, "requireStructuralSupport", "Require a supported edge for remote panels; panels directly above storage can open locally.");
        /**
         * Allowed from 0.05 to 2.0. Values above 1.0 demand an outlet larger than the compartment
         * cross-section itself.
         */
        public final ConfigDouble minimumVentAreaRatio = d(0.20D, 0.05D, 2.0D, "minimumVentAreaRatio", "Required outlet area relative to compartment cross-section and ammunition load.");
        /**
         * With the defaults, a blast worth 40 damage leaves 10 after successful relief (40 × 0.25)
         * and 26 after partial relief (40 × 0.65). The minimum of 0.05 keeps successful relief
         * from reaching zero.
         */
        public final ConfigDouble successfulReliefDamageMultiplier = d(0.25D, 0.05D, 0.90D, "successfulReliefDamageMultiplier", "Nonzero remaining pressure outside an isolated compartment.");
        public final ConfigDouble partialReliefDamageMultiplier = d(0.65D, 0.10D, 1.0D, "partialReliefDamageMultiplier", "Minimum remaining pressure for an incomplete roof outlet.");
        public final ConfigDouble panelImpulseMultiplier = d(1.0D, 0.1D, 3.0D, "panelImpulseMultiplier", "Outward panel impulse; existing debris speed cap applies.");
        /**
         * Counted within performance.cookoffPreparationOperationsPerTick. At defaults, this uses
         * 512 of the 16,384 shared operations per tick.
         */
        public final ConfigInt maxAnalysisOpsPerTick = i(512, 32, 4_096, "maxAnalysisOpsPerTick", "Incident analysis cap inside the shared preparation budget.");
    }

    /**
     * Java runs field initializers before the constructor body. Every key from
     * enableVehicleExplosionSounds down to ventBlacklist therefore registers first, and the
     * blowoutPanels sub-section opens last inside ammoCookoff, even though it appears first in the
     * source. Turning that section call into a field initializer would move it in the spec.
     */
    public final class AmmoCookoffCategory {
        public BlowoutPanelsCategory blowoutPanels;

        public AmmoCookoffCategory() {
            // Runs after all field initializers of this class, so the nested section is created
            // while the ammoCookoff section is still open and after its own keys.
            section("blowoutPanels", "Bounded compartment pressure relief; cosmetic material never reinforces a panel.", () -> blowoutPanels = new BlowoutPanelsCategory());
        }
        public final ConfigBool enableVehicleExplosionSounds = b(true, "enableVehicleExplosionSounds", "Orchestrate cook-off explosion audio only; ordinary CBC shell sounds are unchanged.");
        public final ConfigBool enableDistantVehicleExplosionAudio = b(true, "enableDistantVehicleExplosionAudio", "Send one acoustic event to same-dimension listeners outside source chunk tracking.");
        /**
         * At the default sound speed of 343 blocks per second, a listener at the 2,048-block edge
         * hears the event about 6 seconds after the explosion (2,048 / 343 ≈ 5.97).
         */
        public final ConfigInt distantExplosionAudibleRadius = i(2_048, 256, 4_096, "distantExplosionAudibleRadius", "Acoustic radius in blocks; never changes damage or loads chunks.");
        public final ConfigBool enableExplosionSoundDelay = b(true, "enableExplosionSoundDelay", "Finite propagation delay scheduled on the client.");
        /**
         * Sets the client-side delay when enableExplosionSoundDelay is on. For example, a listener
         * 686 blocks away hears the blast 2 seconds, or 40 ticks, after it happens.
         */
        public final ConfigDouble explosionSoundSpeedBlocksPerSecond = d(343.0D, 100.0D, 2000.0D, "explosionSoundSpeedBlocksPerSecond", "Acoustic propagation speed in blocks per second.");
        public final ConfigBool enableVehicleDebrisSounds = b(true, "enableVehicleDebrisSounds", "Capped metal sounds on actual detachment and first high-force Rapier contact.");
        public final ConfigBool enableTurretDetachment = b(true, "enableTurretDetachment", "Detach a bounded turret group only across a confirmed mount boundary.");
        public final ConfigDouble turretDetachmentChanceMultiplier = d(1.0D, 0.0D, 5.0D, "turretDetachmentChanceMultiplier", "Multiplier of seeded strength-dependent turret release probability.");
        public final ConfigDouble turretLaunchImpulseMultiplier = d(1.0D, 0.0D, 3.0D, "turretLaunchImpulseMultiplier", "Applies only to the independent turret body, never to its parent hull.");
        /**
         * Caps only the added launch velocity of the turret body. Debris speeds are capped
         * separately by the maximumDebris entries further down.
         */
        public final ConfigDouble turretMaximumLaunchVelocity = d(12.0D, 0.0D, 18.0D, "turretMaximumLaunchVelocity", "Maximum added turret launch velocity in meters per second.");
        /**
         * Allowed from 0.1 to 10,000 Sable mass units. Groups at or below this mass are not
         * reduced by turretMassScaling, per its description.
         */
        public final ConfigDouble turretReferenceMass = d(16.0D, 0.1D, 10_000.0D, "turretReferenceMass", "Reference mass in actual Sable units; larger turret groups require stronger blasts for the same launch speed.");
        public final ConfigDouble turretMassScaling = d(0.5D, 0.0D, 1.0D, "turretMassScaling", "Exponent reducing launch velocity for mass above the configured reference.");
        public final ConfigBool enableHeavySublevelDisplacement = b(true, "enableHeavySublevelDisplacement", "Allow turrets heavier than the configured reference mass to launch.");
        /**
         * The minimum of 2 means a turret group always has at least two blocks. Oversized groups
         * are rejected whole rather than trimmed.
         */
        public final ConfigInt maximumTurretBlocks = i(256, 2, 512, "maximumTurretBlocks", "Separate turret assembly limit. Oversized groups are rejected whole.");
        public final ConfigInt cookoffCharringRadius = i(4, 1, 12, "cookoffCharringRadius", "Local soot radius independent from fire heat, particles and blast damage.");
        public final ConfigDouble cookoffCharringIntensity = d(0.65D, 0.0D, 1.0D, "cookoffCharringIntensity", "Maximum additional soot near the ignition source; existing damage is retained.");
        public final ConfigDouble cookoffCharringFalloff = d(1.0D, 0.25D, 4.0D, "cookoffCharringFalloff", "Distance falloff exponent inside the local charring radius.");
        /**
         * Chooses between an immediate reaction and the delayed cook-off sequence once ignition
         * has succeeded. The incident seed makes the choice reproducible for the same hit.
         */
        public final ConfigBool enableImmediateCookoffDetonation = b(true, "enableImmediateCookoffDetonation", "Server chooses one reaction per hit using a reproducible incident seed.");
        public final ConfigDouble baseImmediateDetonationChance = d(0.10D, 0.0D, 1.0D, "baseImmediateDetonationChance", "Base chance conditional on a successful ignition.");
        public final ConfigDouble immediateDetonationChanceMultiplier = d(1.0D, 0.0D, 5.0D, "immediateDetonationChanceMultiplier", "Multiplies the immediate chance; failed ignition still produces no incident.");
        /**
         * Caps the product of base chance and multiplier. With base 0.10 and multiplier 5 the
         * chance is 0.50, under the cap. With base 0.20 and multiplier 5 it would be 1.0 and is
         * held at 0.60.
         */
        public final ConfigDouble immediateDetonationMaxChance = d(0.60D, 0.0D, 1.0D, "immediateDetonationMaxChance", "Upper bound of the conditional immediate reaction probability.");
        public final ConfigBool enabled = b(true, "enabled", "Enable the entire system. Disabled incidents pause without consuming more ammunition.");
        /**
         * Switches between two gating schemes. When true, minimumAmmoItems and minimumAmmoFraction
         * are ignored. When false, those legacy gates apply, and finalExplosionMultiplier uses the
         * square-root curve.
         */
        public final ConfigBool dynamicCookoff = b(true, "dynamicCookoff", "Use actual filler, propellant and fire potential. Reactive single rounds qualify; legacy quantity/fraction gates apply only when disabled.");
        public final ConfigDouble cookoffFireMultiplier = d(1.0D, 0.0D, 10.0D, "cookoffFireMultiplier", "Fire/heat multiplier for dynamic cookoff; does not add explosive filler.");
        /**
         * At the default 0.08, only 8% of propellant energy adds destructive pressure. Kinetic
         * rounds without HE filler therefore produce small blasts unless this is raised.
         */
        public final ConfigDouble propellantDestructionMultiplier = d(0.08D, 0.0D, 2.0D, "propellantDestructionMultiplier", "Fraction of propellant energy contributing to destructive pressure; kinetic cores have no HE filler.");
        public final ConfigDouble cookoffEnergyScale = d(0.25D, 0.001D, 10.0D, "cookoffEnergyScale", "Conversion of total ammunition energy to the bounded blast curve.");
        /**
         * Doubling the ammunition quantity raises the radius term by about 1.32 times at the
         * default (2^0.4). At the maximum of 1.0 the growth is linear.
         */
        public final ConfigDouble cookoffQuantityExponent = d(0.40D, 0.10D, 1.0D, "cookoffQuantityExponent", "Sublinear energy/quantity exponent for the blast radius.");
        /**
         * Applies only when reactive energy is strictly positive. Zero energy gets no floor and so
         * no blast.
         */
        public final ConfigDouble minimumCookoffStrength = d(0.35D, 0.0D, 4.0D, "minimumCookoffStrength", "Minimum pre-multiplier blast strength, only for strictly positive reactive energy.");
        public final ConfigDouble cookoffBlastCurveScale = d(0.45D, 0.01D, 4.0D, "cookoffBlastCurveScale", "Amplitude of the dynamic energy-to-blast curve; final radius cap still applies.");
        public final ConfigDouble cookoffFireReferenceEnergy = d(16.0D, 0.1D, 100_000.0D, "cookoffFireReferenceEnergy", "Fire potential reaching full interior spread/intensity; smooth scaling from one round.");
        /**
         * Read only when dynamicCookoff is false. A value of 1 lets a single item pass this gate.
         */
        public final ConfigInt minimumAmmoItems = i(1, 1, 1_000_000, "minimumAmmoItems", "Legacy ignition quantity gate, used only when dynamicCookoff is disabled.");
        public final ConfigDouble minimumAmmoFraction = d(0.5D, 0.0D, 1.0D, "minimumAmmoFraction", "Legacy ammunition fraction gate, used only when dynamicCookoff is disabled.");
        public final ConfigBool vanillaContainers = b(true, "vanillaContainers", "Support chests, barrels and shulker boxes.");
        public final ConfigBool itemVaults = b(true, "itemVaults", "One incident per connected Item Vault, using its controller.");
        public final ConfigBool genericItemHandlers = b(true, "genericItemHandlers", "Support extractable NeoForge item handlers. Storage blacklist takes precedence.");
        public final ConfigBool allowProjectileIgnition = b(true, "allowProjectileIgnition", "CBC cannon and autocannon impacts may ignite ammunition.");
        public final ConfigBool allowShrapnelIgnition = b(true, "allowShrapnelIgnition", "CBC shrapnel and fragments may ignite ammunition.");
        public final ConfigBool allowExplosionIgnition = b(true, "allowExplosionIgnition", "Destructive CBC explosions may ignite storage they actually remove; proximity and KEEP impacts do not ignite it.");
        public final ConfigBool allowVanillaExplosionIgnition = b(true, "allowVanillaExplosionIgnition", "Allow vanilla and other mod explosions.");
        public final ConfigBool allowFireIgnition = b(true, "allowFireIgnition", "Nearby fire and lava may ignite loaded containers. Fire checks are budgeted.");
        public final ConfigDouble cbcAmmoCrateCookoffImpulseMultiplier = d(1.0D, 0.0D, 1.0D, "cbcAmmoCrateCookoffImpulseMultiplier", "Additional velocity/spin multiplier for CBC crate structural fragments and turrets. Does not suppress blow-out panel opening or fire/VFX.");
        public final ConfigDouble cbcAmmoCrateCookoffDamageMultiplier = d(0.25D, 0.0D, 1.0D, "cbcAmmoCrateCookoffDamageMultiplier", "Structural damage from CBC ammunition crates only. Does not scale ammunition, heat, fire, VFX, sound or the pressure-relief opening.");
        public final ConfigDouble baseIgnitionChance = d(0.35D, 0.0D, 1.0D, "baseIgnitionChance", "Chance is adjusted by ammunition sensitivity, amount, impact severity and moisture.");
        /**
         * 40 ticks is 2 seconds at 20 ticks per second. Both delay keys share the 10 to 24,000
         * range independently, so these declarations do not relate the minimum to the maximum.
         */
        public final ConfigInt cookoffMinDelay = i(40, 10, 24_000, "cookoffMinDelay", "Minimum ignition phase duration in loaded game ticks.");
        public final ConfigInt cookoffMaxDelay = i(100, 10, 24_000, "cookoffMaxDelay", "Maximum ignition delay in ticks; never below the minimum.");
        /**
         * The default of 210 ticks is 10.5 seconds from the onset of burning to the final
         * reaction, before any shortening by pressure.
         */
        public final ConfigInt burningDuration = i(210, 20, 24_000, "burningDuration", "Ticks from burning onset to final reaction. Pressure may shorten this.");
        /**
         * The default of 5 gives four simulation steps per second at 20 ticks per second. A value
         * of 1 simulates every loaded tick.
         */
        public final ConfigInt pressureSimulationInterval = i(5, 1, 40, "pressureSimulationInterval", "Loaded ticks per simulation step. Visuals interpolate on the client.");
        public final ConfigInt ventSearchRadius = i(6, 2, 12, "ventSearchRadius", "Radius for cached interior-air and exterior-connection analysis. Structural blocks are barriers unless explicitly tagged.");
        /**
         * One budget covers both the interior and exterior flood fills, so a large interior leaves
         * fewer nodes for finding an exterior connection. Anything not reached stays sealed.
         */
        public final ConfigInt ventSearchNodeLimit = i(1_024, 32, 8_192, "ventSearchNodeLimit", "Shared node budget for interior and exterior flood fills. Unknown or unloaded space stays sealed.");
        /**
         * The default of 40 ticks reuses a cached result for 2 seconds unless a hatch opening
         * invalidates it first.
         */
        public final ConfigInt ventRecheckInterval = i(40, 5, 1_200, "ventRecheckInterval", "Ticks between cached vent searches; opening a hatch invalidates the result.");
        public final ConfigInt maximumVentSearchesPerTick = i(2, 1, 16, "maximumVentSearchesPerTick", "Shared server-wide search budget; remaining incidents wait their turn.");
        public final ConfigBool enablePressureOpening = b(true, "enablePressureOpening", "Pressure can open doors, trapdoors and tagged blocks with an open property or a registered adapter.");
        /**
         * With the default pressureOpenThreshold of 2.0, an iron door or trapdoor opens only at
         * 4.0.
         */
        public final ConfigBool forceIronVents = b(true, "forceIronVents", "Iron doors and trapdoors require twice the normal opening pressure.");
        public final ConfigBool enablePressureBreaking = b(true, "enablePressureBreaking", "Allow only tagged fragile blocks to break under pressure.");
        public final ConfigDouble pressureOpenThreshold = d(2.0D, 0.1D, 100.0D, "pressureOpenThreshold", "Gameplay pressure needed to open a vent.");
        /**
         * This base is raised by block blast resistance, so a block breaks at more than 5.0
         * pressure whenever it has any resistance. Unbreakable blocks never break.
         */
        public final ConfigDouble pressureBreakThreshold = d(5.0D, 0.1D, 100.0D, "pressureBreakThreshold", "Base threshold, increased by block blast resistance. Unbreakable blocks are excluded.");
        public final ConfigBool finalBlockDamage = b(true, "finalBlockDamage", "Remove the struck storage member and allow custom structural detachment. Entity damage remains enabled.");
        public final ConfigBool structuralDamage = b(
                true,
                "structuralDamage",
                "Detach safe exterior vehicle panels and whole mobility components, with tags and "
                        + "optional generic fallback. CBC never destroys surrounding terrain for cook-off."
        );
        public final ConfigBool interiorFireEnabled = b(true, "interiorFireEnabled", "Render a separate connected interior fire field alongside exterior vent jets.");
        public final ConfigDouble interiorFireSpreadRate = d(1.0D, 0.25D, 3.0D, "interiorFireSpreadRate", "Progression speed of fire along cached interior BFS distances.");
        public final ConfigInt interiorFireMaxEmitters = i(12, 1, 24, "interiorFireMaxEmitters", "Maximum compact interior anchors per incident; no emitter for every cell.");
        public final ConfigBool genericSurfaceDetachment = b(
                true,
                "genericSurfaceDetachment",
                "Allow safe untagged exterior blocks of a Sable vehicle to detach; structural cores "
                        + "and inventories stay protected."
        );
        /**
         * Range is 0 to 8, and 0 turns the promotion off. The fallback only adds candidates when
         * normal scoring found fewer than this count.
         */
        public final ConfigInt minimumCriticalDetachCount = i(
                3,
                0,
                8,
                "minimumCriticalDetachCount",
                "For a strong blast, promote up to this many genuinely exposed weak candidates if "
                        + "normal scoring produced too few. Never bypass protection or component limits."
        );
        public final ConfigBool pressureCanDetachPanels = b(true, "pressureCanDetachPanels", "Use bounded physical panel detachment during critical pressure when a safe boundary panel exists.");
        public final ConfigBool postDetonationBurning = b(true, "postDetonationBurning", "Keep saved residual compartment fire and new vent plumes after the single final explosion.");
        /**
         * The minimum and maximum burn keys share the range 20 to 1,200 ticks (1 to 60 seconds) as
         * separate values. These declarations do not keep the minimum below the maximum.
         */
        public final ConfigInt postDetonationBurnMinTicks = i(300, 20, 1_200, "postDetonationBurnMinTicks", "Minimum loaded ticks of residual fire after detonation (15 seconds by default).");
        public final ConfigInt postDetonationBurnMaxTicks = i(600, 20, 1_200, "postDetonationBurnMaxTicks", "Maximum loaded ticks of residual fire (30 seconds by default); no repeated explosion or fuel duplication.");
        public final ConfigInt maximumVisualVents = i(6, 1, 8, "maximumVisualVents", "Primary and secondary visual outlets per incident, sharing total flow.");
        public final ConfigBool cbcExplosionEffects = b(true, "cbcExplosionEffects", "Use CBC shell blast wave, cloud, sound and entity damage. Disabling effects retains entity damage.");
        public final ConfigBool detachArmorPanels = b(true, "detachArmorPanels", "Allow exposed armor panels to detach in small connected clusters.");
        public final ConfigBool detachMobilityComponents = b(true, "detachMobilityComponents", "Detach bounded connected wheel and track components as a whole, never truncate an oversized component.");
        /**
         * The maximum of 8 blocks keeps each blast local. Together with
         * maximumStructuralCandidates, it bounds the work per blast no matter how large the
         * vehicle is.
         */
        public final ConfigInt structuralRadius = i(6, 1, 8, "structuralRadius", "Bounded structural blast radius; no complete vehicle scans.");
        public final ConfigInt maximumStructuralCandidates = i(256, 16, 512, "maximumStructuralCandidates", "Maximum eligible blocks considered per blast.");
        /**
         * With the default 8 clusters of at most 8 blocks each, cluster plans cover up to 64
         * blocks. That is well under this hard limit of 256 detached blocks per blast.
         */
        public final ConfigInt maximumDetachedBlocks = i(256, 1, 512, "maximumDetachedBlocks", "Hard detached block limit per blast.");
        public final ConfigInt maximumDebrisClusters = i(8, 1, 12, "maximumDebrisClusters", "Maximum cluster plans per blast.");
        public final ConfigInt maximumBlocksPerDebrisCluster = i(8, 1, 16, "maximumBlocksPerDebrisCluster", "Maximum blocks per armor or complete mobility cluster.");
        /**
         * The default of 2 admits up to 40 Sable debris assemblies per second across all
         * dimensions combined.
         */
        public final ConfigInt maximumDebrisAssembliesPerTick = i(2, 1, 4, "maximumDebrisAssembliesPerTick", "Server-wide Sable assembly limit per tick, shared between dimensions.");
        /**
         * Counted per level, unlike the server-wide assembly limit above. Settled wreckage no
         * longer counts toward it.
         */
        public final ConfigInt maximumActiveDebris = i(64, 1, 128, "maximumActiveDebris", "Per-level moving debris and queued cluster limit. Settled wreckage persists without using new detachment capacity.");
        public final ConfigDouble armorDetachmentMultiplier = d(1.0D, 0.0D, 4.0D, "armorDetachmentMultiplier", "Exposed armor detachment strength multiplier.");
        public final ConfigDouble mobilityDetachmentMultiplier = d(1.0D, 0.0D, 4.0D, "mobilityDetachmentMultiplier", "Exposed wheel and track detachment strength multiplier.");
        /**
         * This radial cap of 18 applies before the total linear cap of 26 below, which also
         * includes inherited vehicle motion. A fragment on a vehicle already moving at 10 m/s
         * therefore ends at no more than 26.
         */
        public final ConfigDouble maximumDebrisBlastDeltaSpeed = d(18.0D, 0.0D, 24.0D, "maximumDebrisBlastDeltaSpeed", "Maximum added radial velocity in Sable meters per second.");
        /**
         * The default of 6 ticks is a 0.3-second pulse. It does not repeat after a reload.
         */
        public final ConfigInt debrisPressureTicks = i(6, 0, 20, "debrisPressureTicks", "Short gas-pressure pulse after separation, in loaded ticks. Zero disables it; never repeats after reload.");
        public final ConfigDouble debrisPressureMultiplier = d(1.0D, 0.0D, 3.0D, "debrisPressureMultiplier", "Finite gas momentum budget relative to the initial blast impulse. Total speed remains capped.");
        public final ConfigDouble maximumDebrisLinearSpeed = d(26.0D, 0.0D, 48.0D, "maximumDebrisLinearSpeed", "Maximum total debris world velocity in meters per second, including inherited vehicle motion.");
        public final ConfigDouble maximumDebrisAngularSpeed = d(2.0D, 0.0D, 8.0D, "maximumDebrisAngularSpeed", "Maximum total angular velocity in radians per second.");
        public final ConfigBool persistentPhysicalDebris = b(true, "persistentPhysicalDebris", "Create persistent physical fragments; disabling stops new detachments without deleting existing debris. No automatic item conversion.");
        public final ConfigInt debrisSleepTicks = i(60, 20, 200, "debrisSleepTicks", "Quiet loaded ticks before reducing debris observation frequency. Sable owns physical sleeping and collision wake-up.");
        /**
         * The default of 3.0 equals the maximum, as it also does for blastWaveVisualScale below.
         * These two visual scales can only be lowered from their defaults.
         */
        public final ConfigDouble explosionVisualScale = d(3.0D, 0.25D, 3.0D, "explosionVisualScale", "Overall CBC visual size, independent from entity and structural damage; hard visual radius cap 48.");
        public final ConfigDouble blastWaveVisualScale = d(2.0D, 0.25D, 2.0D, "blastWaveVisualScale", "CBC blast-wave visual multiplier.");
        public final ConfigDouble explosionCloudVisualScale = d(1.0D, 0.25D, 2.0D, "explosionCloudVisualScale", "CBC cloud visual multiplier.");
        public final ConfigDouble explosionSoundScale = d(1.0D, 0.0D, 2.0D, "explosionSoundScale", "CBC blast-wave sound volume multiplier.");
        public final ConfigDouble structuralDamageMultiplier = d(2.0D, 0.0D, 3.0D, "structuralDamageMultiplier", "Custom detachment strength multiplier; CBC terrain damage stays disabled.");
        /**
         * Applied once every ten ticks, so the default of 12 amounts to 24 damage per second of
         * contact at 20 ticks per second.
         */
        public final ConfigDouble playerFireDamage = d(12.0D, 0.0D, 40.0D, "playerFireDamage", "Survival player heat damage every ten ticks while touching active compartment fire or a real vent jet. Bypasses armor; fire resistance protects. Creative and spectator players are excluded.");
        /**
         * This depends on the entity damage path. Setting entityDamageMultiplier to 0 turns the
         * lethal rule off as well.
         */
        public final ConfigBool lethalPlayerDetonation = b(
                true,
                "lethalPlayerDetonation",
                "Kill survival players inside the CBC blast radius at ammunition detonation, "
                        + "including armored players. Creative and spectators are excluded; zero "
                        + "entity damage disables it."
        );
        public final ConfigDouble entityDamageMultiplier = d(1.0D, 0.0D, 3.0D, "entityDamageMultiplier", "CBC entity blast radius multiplier, bounded separately from visual size.");
        public final ConfigDouble postDetonationHeatMultiplier = d(5.0D, 0.0D, 8.0D, "postDetonationHeatMultiplier", "Incident-local thermal exposure multiplier after the single detonation, fading with residual fire.");
        public final ConfigInt postDetonationBurnRadius = i(14, 2, 32, "postDetonationBurnRadius", "Post-blast gas/fire exposure radius only; ordinary armor fires and blast damage radius are unchanged.");
        public final ConfigInt postDetonationHeatNodeLimit = i(8_192, 128, 16_384, "postDetonationHeatNodeLimit", "Bounded post-blast gas exposure and connected hull conduction work. No chunk loads or scans of the whole vehicle.");
        public final ConfigBool postDetonationCharring = b(true, "postDetonationCharring", "Advance supported armor scorch states on exposed compartment boundaries; metal never becomes flammable wood.");
        public final ConfigInt maximumHeatedSurfaces = i(768, 1, 1_024, "maximumHeatedSurfaces", "Cached boundary surfaces per incident; scheduled heat work has a shared per-level budget.");
        public final ConfigBool structuralDebug = b(false, "structuralDebug", "Developer blast diagnostics: rejected candidates, exposure, mass, cluster sizes and clamped velocities.");
        public final ConfigBool respectMobGriefing = b(true, "respectMobGriefing", "When mobGriefing is false, disable pressure and explosion block changes.");
        /**
         * The result of this multiplier is still held at maximumExplosionRadius. At the default
         * 2.5, a curve value of 6 would give 15 and be cut to 14.
         */
        public final ConfigDouble finalExplosionMultiplier = d(2.5D, 0.0D, 4.0D, "finalExplosionMultiplier", "Multiplier applied to the bounded composition-based blast curve (legacy square-root curve when dynamicCookoff is disabled).");
        public final ConfigDouble maximumExplosionRadius = d(14.0D, 0.0D, 16.0D, "maximumExplosionRadius", "Hard cap on the final explosion strength.");
        /**
         * The minimum of 1.0 means poor venting can never shrink a blast through this key. Any
         * reduction comes from good venting instead.
         */
        public final ConfigDouble confinementExplosionMultiplier = d(1.5D, 1.0D, 4.0D, "confinementExplosionMultiplier", "Maximum amplification from poor venting; good venting reduces yield.");
        /**
         * At the defaults, waterlogged storage starts from 0.35 × 0.20 = 0.07 before adjustments
         * for sensitivity, amount and impact.
         */
        public final ConfigDouble waterProtectionMultiplier = d(0.20D, 0.0D, 1.0D, "waterProtectionMultiplier", "Ignition multiplier for waterlogged storage and damp CBC ammunition.");
        public final ConfigDouble jetStrength = d(1.0D, 0.0D, 3.0D, "jetStrength", "Visual length and nearby entity heat damage multiplier.");
        /**
         * Reactions over this budget are deferred rather than dropped. At the default of 2, at
         * most 40 final explosions are admitted per second.
         */
        public final ConfigInt maximumDetonationsPerTick = i(2, 1, 8, "maximumDetonationsPerTick", "Shared server-wide final explosion admission budget. Excess reactions are deferred.");
        /**
         * Saved incidents count toward this limit, so a level reloaded with 32 active incidents
         * accepts no new ones until some end.
         */
        public final ConfigInt maximumActiveCookoffsPerLevel = i(32, 1, 256, "maximumActiveCookoffsPerLevel", "Maximum concurrent incidents per dimension, including saved incidents.");
        public final ConfigInt fireCheckBudget = i(64, 1, 512, "fireCheckBudget", "Maximum tracked container positions checked for adjacent fire per tick. No inventory polling.");
        public final ConfigBool chainReaction = b(true, "chainReaction", "Queue nearby storage checks after detonation; never recursively trigger incidents.");
        /**
         * Allowed from 0 to 12. At 0, the queued checks cover no radius beyond the detonation
         * point.
         */
        public final ConfigInt chainRadius = i(6, 0, 12, "chainRadius", "Bounded radius used for queued checks of known nearby containers.");
        /**
         * Each list holds block or item ID strings. Whenever an ID appears in both a blacklist and
         * its whitelist, the blacklist wins, per the entries below.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> ammunitionWhitelist = ids("ammunitionWhitelist", "Item IDs classified as projectiles unless more specific tags exist.");
        public final ModConfigSpec.ConfigValue<List<? extends String>> ammunitionBlacklist = ids("ammunitionBlacklist", "Item IDs that never contribute to cook-off.");
        public final ModConfigSpec.ConfigValue<List<? extends String>> containerWhitelist = ids("containerWhitelist", "Block IDs permitting generic item-handler storage even when generic support is off.");
        public final ModConfigSpec.ConfigValue<List<? extends String>> containerBlacklist = ids("containerBlacklist", "Block IDs excluded from this system. Blacklist has priority.");
        public final ModConfigSpec.ConfigValue<List<? extends String>> ventWhitelist = ids("ventWhitelist", "Block IDs treated as open gas passages. Use tags for other vent categories.");
        public final ModConfigSpec.ConfigValue<List<? extends String>> ventBlacklist = ids("ventBlacklist", "Block IDs that pressure cannot pass, open or break.");
    }

    /**
     * All heat outputs here are capped at 0.08. maximumRadius defaults to its own maximum of 6.0,
     * so the API radius can only be reduced.
     */
    public final class ExternalHeatCategory {
        public final ConfigBool enabled = b(true, "enabled", "Enable external API emissions. Vanilla heat sources remain enabled.");
        public final ConfigInt maximumSources = i(128, 1, 1_024, "maximumSources", "Maximum simultaneous API sources per dimension. Reuse an ID when renewing a source.");
        public final ConfigDouble maximumRadius = d(6.0D, 0.25D, 6.0D, "maximumRadius", "Maximum API heating radius in blocks; bounded for local spatial queries.");
        /**
         * The default of 3,600 seconds is one hour of loaded game time, and the maximum of 86,400
         * is 24 hours. Sources needing longer must be renewed under the same ID.
         */
        public final ConfigDouble maximumDurationSeconds = d(3_600.0D, 0.05D, 86_400.0D, "maximumDurationSeconds", "Maximum loaded game seconds per emission. Dynamic adapters should renew a short lease only while burning.");
        public final ConfigInt wakeCellBudget = i(2_048, 64, 16_384, "wakeCellBudget", "Maximum local cells checked per tick across all API sources. Lower limits delay discovery of nearby armor.");
        public final ConfigDouble taggedHeatOutput = d(0.035D, 0.0D, 0.08D, "taggedHeatOutput", "Heat output of always-hot blocks in arcon:thermal_sources. Tags heat adjacent armor only.");
        /**
         * When a block is in both thermal source tags, this stronger 0.060 value replaces the
         * normal 0.035.
         */
        public final ConfigDouble strongTaggedHeatOutput = d(0.060D, 0.0D, 0.08D, "strongTaggedHeatOutput", "Heat output of always-hot blocks in arcon:strong_thermal_sources; takes precedence over the normal tag.");
        public final ConfigDouble lavaHeatOutput = d(0.060D, 0.0D, 0.08D, "lavaHeatOutput", "Heat output of lava; applies independently of external API emissions.");
        public final ConfigDouble fireHeatOutput = d(0.035D, 0.0D, 0.08D, "fireHeatOutput", "Heat output of fire and soul fire.");
        public final ConfigDouble campfireHeatOutput = d(0.025D, 0.0D, 0.08D, "campfireHeatOutput", "Heat output of a lit campfire; unlit campfires emit no heat.");
    }

    /**
     * Its private constructor is still reachable from registerAll's lambda, because Java lets the
     * enclosing top-level class use private members of its inner classes. Nothing outside
     * ArconServerConfig can construct it.
     */
    public final class ArmorThermalCategory {
        public final ConfigDouble heatingSpeed = d(
                2.0D,
                0.1D,
                100.0D,
                "heatingSpeed",
                "Heating and coating damage speed multiplier. Ambient cooling is unchanged. Default: 2; use 10 for fast testing."
        );
        /**
         * The default of 4 makes corrosion run twice as fast as the default heatingSpeed of 2.
         * Rust still waits for cooling and for the absence of nearby heat.
         */
        public final ConfigDouble corrosionSpeed = d(
                4.0D,
                0.1D,
                100.0D,
                "corrosionSpeed",
                "Corrosion and cooled dwell speed multiplier. "
                        + "Rust still requires cooling and no nearby heat source."
        );
        public final ConfigDouble lightlyScaledCorrosionMultiplier = d(
                0.01D,
                0.0001D,
                1.0D,
                "lightlyScaledCorrosionMultiplier",
                "Corrosion rate multiplier below the 75% visible scaling stage. Default 0.01 makes "
                        + "25% and 50% scaled armor rust 100 times more slowly; 75% and 100% are unchanged."
        );
        /**
         * At the default 0.10, two touching armor blocks that differ by 80 degrees exchange 8
         * degrees' worth per second. The maximum of 0.25 limits any exchange to a quarter of the
         * difference per second.
         */
        public final ConfigDouble contactConductivity = d(
                0.10D,
                0.0D,
                0.25D,
                "contactConductivity",
                "Fraction of temperature difference exchanged per second between touching armor blocks. "
                        + "Zero disables transfer; armor never creates heat."
        );
        public final ConfigDouble scaledProtectionLoss = d(
                0.30D,
                0.0D,
                1.0D,
                "scaledProtectionLoss",
                "Fraction of CBC hardness and toughness lost to full scaling. 0 disables the penalty; "
                        + "0.30 means 30%."
        );
        /**
         * Applied multiplicatively after scaling. For example, scaledProtectionLoss 0.5 and
         * rustProtectionLoss 0.2 retain 0.5 × 0.8 = 0.4 of the original CBC protection.
         */
        public final ConfigDouble rustProtectionLoss = d(
                0.15D,
                0.0D,
                1.0D,
                "rustProtectionLoss",
                "Additional fraction of remaining CBC protection lost to full corrosion. Multiplicative "
                        + "after scaling: defaults retain 0.70 * 0.85 = 0.595."
        );
        /**
         * When false, the full 0.30 scaling penalty applies as soon as the 25% stage is visible,
         * instead of rising with each stage.
         */
        public final ConfigBool protectionLossByStage = b(
                true,
                "protectionLossByStage",
                "Scale protection penalties by the visible 25/50/75/100% damage stage. False applies "
                        + "each full penalty as soon as that damage becomes visible."
        );

        private ArmorThermalCategory() {
        }
    }

    /**
     * Mixes two kinds of keys. The on/off switches, caches and per-tick budgets are read where
     * they are used, and only the scoring and threshold values are gathered into AnalyzerSettings
     * by settings().
     */
    public final class UnknownProjectileCategory {
        public final ConfigBool enabled = b(true, "enabled", "Analyze only unprofiled projectiles at impact.");
        public final ConfigBool debug = b(false, "debug", "Log one diagnostic per unknown type, plus linked effect classifications.");
        public final ConfigBool reflectionEnabled = b(true, "reflectionEnabled", "Read only bounded property getters; cache their discovery per class.");
        public final ConfigInt typeCacheLimit = i(256, 1, 8_192, "typeCacheLimit", "Maximum retained class getter plans and per-type diagnostics; never stores entities or worlds.");
        public final ConfigInt maxPropertyReads = i(32, 1, 256, "maxPropertyReads", "Maximum getter invocations for one unknown impact, including nested records.");
        public final ConfigInt maxPropertyDepth = i(3, 1, 8, "maxPropertyDepth", "Maximum nested property-record depth, including the projectile root.");
        /**
         * When the limit of 128 is reached, the oldest contact is evicted first, so storage stays
         * bounded however many impacts arrive.
         */
        public final ConfigInt maxContexts = i(128, 1, 4_096, "maxContexts", "Maximum retained source contacts across server dimensions; oldest is evicted at the limit.");
        /**
         * The default of 3 ticks is 0.15 seconds, after which a contact can no longer be
         * correlated with secondary payloads.
         */
        public final ConfigInt contextTtlTicks = i(3, 1, 40, "contextTtlTicks", "Contact lifetime in server ticks; expired contacts cannot affect secondary payloads.");
        public final ConfigInt maxEffectsPerContext = i(8, 1, 128, "maxEffectsPerContext", "Maximum correlated burst resolutions from one source impact.");
        /**
         * Impacts over this budget are not analysed and use the legacy fallback, so extraction
         * work per tick never exceeds the limit.
         */
        public final ConfigInt maxUnknownImpactsPerTick = i(256, 1, 8_192, "maxUnknownImpactsPerTick", "Global unknown extraction budget per server tick; excess impacts use legacy fallback.");
        public final ConfigInt maxReflectionDiscoveriesPerTick = i(4, 1, 128, "maxReflectionDiscoveriesPerTick", "Global cold class-discovery budget per server tick; missing evidence falls back safely.");
        /**
         * The default of 0.65 sits below highConfidence at 0.85, so HEAT, HEAP and advanced
         * kinetic classes need stronger evidence than ordinary classes.
         */
        public final ConfigDouble confidenceThreshold = d(0.65D, 0.0D, 1.0D, "confidenceThreshold", "Minimum score for automatic classification; lower confidence uses legacy fallback.");
        public final ConfigDouble highConfidence = d(0.85D, 0.0D, 1.0D, "highConfidence", "Minimum score for HEAT, HEAP and advanced kinetic classifications.");
        public final ConfigDouble explosiveScore = d(0.70D, 0.0D, 1.0D, "explosiveScore", "Evidence score contributed by actual positive explosion power.");
        public final ConfigDouble kineticScore = d(0.70D, 0.0D, 1.0D, "kineticScore", "Evidence score for a moving projectile with positive mass and no blast.");
        public final ConfigDouble penetratorScore = d(0.75D, 0.0D, 1.0D, "penetratorScore", "Evidence score for armor-piercing ballistic penetration.");
        public final ConfigDouble shapedScore = d(0.95D, 0.0D, 1.0D, "shapedScore", "Evidence score for an explicit positive shaped-charge property.");
        public final ConfigDouble directionalScore = d(0.90D, 0.0D, 1.0D, "directionalScore", "Evidence score for an actual aligned, narrow burst with sufficient penetration.");
        public final ConfigDouble structuralScore = d(0.30D, 0.0D, 1.0D, "structuralScore", "Additional evidence score for sabot, fins/caliber, or radial fragments.");
        /**
         * Capped at 0.20. At the defaults, a name match alone scores 0.03, far below the 0.65
         * threshold, so it can only break ties.
         */
        public final ConfigDouble nameScore = d(0.03D, 0.0D, 0.20D, "nameScore", "Weak tie-breaker after independent physical evidence; a name alone never classifies.");
        public final ConfigDouble armorPenetration = d(2.0D, 0.01D, 10_000.0D, "armorPenetration", "Minimum native ballistic penetration for AP/APHE evidence (CBC property units).");
        public final ConfigDouble sapPenetration = d(1.5D, 0.01D, 10_000.0D, "sapPenetration", "Minimum native penetration for SAP evidence below the AP threshold.");
        /**
         * Both speed and penetration must reach 5.0 by default, together with fin and caliber
         * evidence, before a projectile counts as APFSDS.
         */
        public final ConfigDouble advancedSpeed = d(5.0D, 0.01D, 1_000.0D, "advancedSpeed", "Minimum speed in blocks/tick for APFSDS evidence, also requiring fins and caliber.");
        public final ConfigDouble advancedPenetration = d(5.0D, 0.01D, 10_000.0D, "advancedPenetration", "Minimum native ballistic penetration for APFSDS evidence.");
        public final ConfigDouble smallCaliber = d(0.1D, 0.001D, 10.0D, "smallCaliber", "Maximum exposed projectile diameter in blocks for fin-stabilized dart evidence.");
        public final ConfigDouble narrowSpread = d(0.15D, 0.0D, 1.0D, "narrowSpread", "Maximum native CBC cone spread for shaped-charge evidence.");
        public final ConfigDouble minimumJetPenetration = d(2.0D, 0.01D, 10_000.0D, "minimumJetPenetration", "Minimum secondary burst ballistic penetration for shaped-charge evidence.");
        /**
         * A cosine of 0.90 allows secondary velocities up to about 25.8 degrees off the source
         * flight axis.
         */
        public final ConfigDouble axisAlignment = d(0.90D, 0.0D, 1.0D, "axisAlignment", "Minimum cosine between secondary velocity and the source flight axis.");
        public final ConfigDouble blastScale = d(1.0D, 0.0D, 100.0D, "blastScale", "Multiplier for observed native explosion power passed to existing ERA rules.");
        public final ConfigDouble jetScale = d(1.0D, 0.0D, 100.0D, "jetScale", "Multiplier for the estimated penetrating burst strength passed to existing ERA rules.");
        /**
         * At 0.5, secondary count enters as a square root, so 16 secondaries weigh 4 times as much
         * as one, not 16 times. At 0, count has no effect.
         */
        public final ConfigDouble jetCountExponent = d(0.5D, 0.0D, 1.0D, "jetCountExponent", "Exponent for diminishing returns of secondary count in the jet-strength estimate.");
        public final ConfigDouble minimumThreat = d(0.0D, 0.0D, 100.0D, "minimumThreat", "Minimum resulting threat magnitude accepted by the analyzer; ERA activation rules still apply.");
        public final ConfigDouble contextRadius = d(2.0D, 0.01D, 16.0D, "contextRadius", "Maximum secondary/explosion distance from the original world impact, in blocks.");
        public final ConfigDouble fragmentSpread = d(0.5D, 0.0D, 1.0D, "fragmentSpread", "Minimum radial CBC cone spread for fragmentation evidence.");
        public final ConfigInt minimumFragments = i(8, 1, 1_024, "minimumFragments", "Minimum secondary count for fragmentation evidence.");

        /**
         * Reads every value with get() at the moment of the call, so each call returns a new
         * snapshot that reflects the current config. The argument order is positional and must
         * match the AnalyzerSettings constructor exactly. contextRadius, the switches, the caches
         * and the budgets are not included.
         */
        public AnalyzerSettings settings() {
            return new AnalyzerSettings(confidenceThreshold.get(), highConfidence.get(),
                    explosiveScore.get(), kineticScore.get(), penetratorScore.get(), shapedScore.get(), directionalScore.get(), structuralScore.get(), nameScore.get(),
                    armorPenetration.get(), sapPenetration.get(), advancedSpeed.get(), advancedPenetration.get(), smallCaliber.get(), narrowSpread.get(),
                    minimumJetPenetration.get(), axisAlignment.get(), blastScale.get(), jetScale.get(), jetCountExponent.get(),
                    minimumThreat.get(), fragmentSpread.get(), minimumFragments.get());
        }
    }

    /**
     * Read directly by the code handling ERA impacts. Thresholds for each profile come from
     * datapacks, so these keys only scale them globally.
     */
    public final class DynamicProtectionCategory {
        public final ConfigBool enabled = b(true, "enabled", "Enable server-side ERA impact resolution.");
        public final ConfigDouble effectiveness = d(1.0D, 0.0D, 100.0D, "effectiveness", "Global ERA effectiveness multiplier.");
        public final ConfigBool destroyPlatforms = b(true, "destroyPlatforms", "Allow data-defined catastrophic platform destruction.");
        /**
         * Allowed from 0.1 to 100, so catastrophic thresholds can be scaled down to a tenth but
         * never to zero.
         */
        public final ConfigDouble catastrophicMultiplier = d(1.0D, 0.1D, 100.0D, "catastrophicMultiplier", "Global catastrophic threshold multiplier.");
        public final ConfigBool genericFallback = b(true, "genericFallback", "Use CBC mass and velocity for unclassified CBC munitions; otherwise pass through.");
        public final ConfigBool debug = b(false, "debug", "Enable ERA diagnostic logging at DEBUG level.");
    }

    /**
     * Holds section text that is too long to write inline. registerAll reads
     * dynamicProtectionSection when it opens the dynamicProtection section.
     */
    private static final class Comments {
        static String dynamicProtectionSection = "Global server rules for ERA impacts. Per-profile balance and derived level thresholds are supplied by datapacks.";
    }
}
