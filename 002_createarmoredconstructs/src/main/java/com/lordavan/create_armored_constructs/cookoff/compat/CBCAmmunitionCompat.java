/*
 * Turns Create Big Cannons items into AmmoProfile values for cook-off, and checks CBC Modern
 * Warfare medium-cannon munitions only when that mod is loaded. empty decides whether an item
 * carries nothing that could cook off, classify builds a profile scaled to the item's contents,
 * classifyLegacy merges an ammo container's rounds into one profile, and damp reads wetness from
 * stored block state. Every Modern Warfare reference sits in NeoWarfare, so those classes are
 * touched only after the isLoaded check.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import com.lordavan.create_armored_constructs.cookoff.AmmoProfile;
import com.lordavan.create_armored_constructs.cookoff.AmmoType;
import com.lordavan.create_armored_constructs.cookoff.AmmunitionClassifier;
import com.lordavan.create_armored_constructs.cookoff.AmmunitionProfiles;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonAmmoItem;
import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonCartridgeItem;
import rbasamoyai.createbigcannons.munitions.autocannon.ammo_container.AutocannonAmmoContainerBlockEntity;
import rbasamoyai.createbigcannons.munitions.autocannon.ammo_container.AutocannonAmmoContainerItem;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonMunitionBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock;

import riftyboi.cbcmodernwarfare.munitions.medium_cannon.MediumcannonAmmoItem;
import riftyboi.cbcmodernwarfare.munitions.medium_cannon.MediumcannonCartridgeItem;
import riftyboi.cbcmodernwarfare.munitions.medium_cannon.MediumcannonRoundItem;

/** Create Big Cannons ammunition handling, with CBC Modern Warfare munitions as fallback. */
public final class CBCAmmunitionCompat {
    private CBCAmmunitionCompat() {}

    public static boolean isAmmoCrate(BlockEntity entity) {
        // Creative ammo containers never count as crates.
        return entity instanceof AutocannonAmmoContainerBlockEntity box && !box.isCreativeContainer();
    }

    /**
     * Returns true for a cartridge without a projectile, a creative or zero-count ammo container,
     * or a propellant block whose charge power is zero or less. Any other item, including one that
     * is not ammunition, returns false.
     */
    public static boolean empty(ItemStack stack) {
        if (ModList.get().isLoaded("cbcmodernwarfare") && NeoWarfare.empty(stack)) return true;
        if (stack.getItem() instanceof AutocannonAmmoContainerItem box) {
            return box.isCreative() || AutocannonAmmoContainerItem.getTotalAmmoCount(stack) <= 0;
        }
        if (stack.getItem() instanceof AutocannonCartridgeItem
                && !AutocannonCartridgeItem.hasProjectile(stack)) return true;
        return stack.getItem() instanceof BlockItem bi
                && bi.getBlock() instanceof BigCannonPropellantBlock propellant
                && propellant.getChargePower(stack) <= 0.0F;
    }

    public static AmmoProfile classify(ItemStack stack) {
        // Checks run in order and the first match wins. Containers are handed to classifyLegacy,
        // and a cartridge is classified by its projectile round with the autocannon charge added.
        if (stack.getItem() instanceof AutocannonAmmoContainerItem) return classifyLegacy(stack);
        if (stack.getItem() instanceof AutocannonCartridgeItem) {
            return AmmunitionClassifier.classifyRound(
                    AutocannonCartridgeItem.getProjectileStack(stack))
                    .withCharge(AmmoType.AUTOCANNON_AMMO);
        }
        if (stack.getItem() instanceof AutocannonAmmoItem ammo) {
            return AmmunitionProfiles.projectile(ammo.getEntityType(stack));
        }
        if (stack.getItem() instanceof BlockItem bi) {
            if (bi.getBlock() instanceof BigCannonPropellantBlock propellant) {
                // Propellant uses the archetype with fixed units of 1.0 and no dampness, and
                // scales burn, pressure and explosive by charge power. A charge of 2 doubles all
                // three and leaves sensitivity as it is.
                AmmoProfile p = AmmunitionProfiles.archetype(AmmoType.PROPELLANT);
                double charge = propellant.getChargePower(stack);
                return new AmmoProfile(p.type(), 1.0, p.sensitivity(),
                        p.burn() * charge, p.pressure() * charge, p.explosive() * charge, false);
            }
            if (bi.getBlock() instanceof ProjectileBlock<?> projectile) {
                return AmmunitionProfiles.projectile(projectile.getAssociatedEntityType());
            }
        }
        // Items no branch recognises fall back to Modern Warfare when it is loaded, and otherwise
        // to NONE.
        return ModList.get().isLoaded("cbcmodernwarfare") ? NeoWarfare.classify(stack) : AmmoProfile.NONE;
    }

    /**
     * A container's profile is a unit-weighted average of its main and tracer rounds. For example,
     * 10 main rounds of 1 unit at sensitivity 0.2 and 5 tracers of 1 unit at 0.6 give ua=10, ub=5,
     * total=15 and sensitivity (2+3)/15 ≈ 0.33. A total of zero or less yields NONE, which also
     * avoids dividing by zero, and the container is damp if either round is.
     */
    public static AmmoProfile classifyLegacy(ItemStack stack) {
        if (stack.getItem() instanceof AutocannonAmmoContainerItem) {
            ItemStack a = AutocannonAmmoContainerItem.getMainAmmoStack(stack);
            ItemStack b = AutocannonAmmoContainerItem.getTracerAmmoStack(stack);
            AmmoProfile pa = AmmunitionClassifier.classifyRound(a);
            AmmoProfile pb = AmmunitionClassifier.classifyRound(b);
            double ua = pa.units() * a.getCount();
            double ub = pb.units() * b.getCount();
            double total = ua + ub;
            if (total <= 0.0) return AmmoProfile.NONE;
            return new AmmoProfile(AmmoType.AMMO_CONTAINER, total,
                    (ua * pa.sensitivity() + ub * pb.sensitivity()) / total,
                    (ua * pa.burn() + ub * pb.burn()) / total,
                    (ua * pa.pressure() + ub * pb.pressure()) / total,
                    (ua * pa.explosive() + ub * pb.explosive()) / total,
                    pa.damp() || pb.damp());
        }
        // Outside containers this path returns plain archetype profiles, without the per-item
        // scaling that classify applies.
        if (stack.getItem() instanceof AutocannonAmmoItem) return AmmoProfile.of(AmmoType.AUTOCANNON_AMMO);
        if (stack.getItem() instanceof BlockItem bi) {
            if (bi.getBlock() instanceof BigCannonPropellantBlock) return AmmoProfile.of(AmmoType.PROPELLANT);
            if (bi.getBlock() instanceof ProjectileBlock<?>) return AmmoProfile.of(AmmoType.PROJECTILE);
        }
        return AmmoProfile.NONE;
    }

    /**
     * Only big cannon munition block items can be damp. Properties stored on the stack are applied
     * over the default block state, and the item counts as damp if either DAMP or WATERLOGGED is
     * present and true.
     */
    public static boolean damp(ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem bi) || !(bi.getBlock() instanceof BigCannonMunitionBlock)) {
            return false;
        }
        BlockState state = bi.getBlock().defaultBlockState();
        BlockItemStateProperties properties = stack.get(DataComponents.BLOCK_STATE);
        if (properties != null) state = properties.apply(state);
        return (state.hasProperty(BigCannonMunitionBlock.DAMP)
                && state.getValue(BigCannonMunitionBlock.DAMP))
                || (state.hasProperty(BigCannonMunitionBlock.WATERLOGGED)
                && state.getValue(BigCannonMunitionBlock.WATERLOGGED));
    }

    private static final class NeoWarfare {
        static boolean empty(ItemStack stack) {
            // A medium-cannon cartridge without a projectile counts as empty.
            return stack.getItem() instanceof MediumcannonCartridgeItem
                    && !MediumcannonCartridgeItem.hasProjectile(stack);
        }

        /**
         * Rounds, cartridges and ammo items are checked in that order. A cartridge takes its
         * round's profile with the CARTRIDGE charge added, and unknown items give NONE.
         */
        static AmmoProfile classify(ItemStack stack) {
            if (stack.getItem() instanceof MediumcannonRoundItem round) {
                return AmmunitionProfiles.projectile(round.getEntityType(stack));
            }
            if (stack.getItem() instanceof MediumcannonCartridgeItem) {
                return AmmunitionClassifier.classifyRound(
                        MediumcannonCartridgeItem.getProjectileStack(stack))
                        .withCharge(AmmoType.CARTRIDGE);
            }
            if (stack.getItem() instanceof MediumcannonAmmoItem ammo) {
                return AmmunitionProfiles.projectile(ammo.getEntityType(stack));
            }
            return AmmoProfile.NONE;
        }
    }
}
