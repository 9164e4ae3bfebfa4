/*
 * Aggregates an inventory's ammunition into totals: ammo counts ammunition units, content counts
 * all items, and the facet fields are unit-weighted sums. scan only reads slots, while reserve
 * removes qualifying stacks and totals what was actually extracted. Both feed every stack through
 * add, and save and load persist the result.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public record AmmoSnapshot(double ammo, double content, double sensitivity, double burn, double pressure, double explosive, double dampAmmo) {
    public static final AmmoSnapshot EMPTY = new AmmoSnapshot(0, 0, 0, 0, 0, 0, 0);

    public double fraction() { return content <= 0 ? 0 : ammo / content; }
    public boolean dangerous(int waistAmmo, double ammoPercent) { return ammo >= waistAmmo && fraction() >= ammoPercent; }
    public boolean reactive() { return ammo > 0 && (explosive > 0 || pressure > 0 || burn > 0); }

    public AmmoSnapshot add(ItemStack stack) {
        AmmoProfile p = AmmunitionClassifier.classify(stack);
        double n = p.units() * stack.getCount();
        // Items with no ammo units still add their count to content, which lowers fraction. With
        // the legacy propellant profile, 4 propellant plus 12 inert items give ammo 4, content 16,
        // fraction 0.25 and burn 6.0.
        return new AmmoSnapshot(ammo + n, content + (n > 0 ? n : stack.getCount()), sensitivity + n * p.sensitivity(), burn + n * p.burn(), pressure + n * p.pressure(), explosive + n * p.explosive(), dampAmmo + (p.damp() ? n : 0));
    }

    public static AmmoSnapshot scan(IItemHandler inventory) {
        // An inventory with more than 4096 slots is treated as holding nothing instead of being
        // walked.
        if (inventory.getSlots() > 4096) return EMPTY;
        AmmoSnapshot result = EMPTY;
        for (int i = 0; i < inventory.getSlots(); i++) result = result.add(inventory.getStackInSlot(i));
        return result;
    }

    /** Extracts the ammunition stacks from the inventory and returns a snapshot of what was removed. */
    public static AmmoSnapshot reserve(IItemHandler inventory) {
        if (inventory.getSlots() > 4096) return EMPTY;
        AmmoSnapshot result = EMPTY;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            AmmoProfile profile = AmmunitionClassifier.classify(stack);
            // Items with no units stay in place, and in dynamic mode so do non-reactive ones.
            if (profile.units() <= 0 || (ArconConfigs.server().ammoCookoff.dynamicCookoff.get() && !profile.reactive())) continue;
            // The snapshot is built from the stack extractItem returned, so a partial extraction
            // counts only what actually left the inventory.
            result = result.add(inventory.extractItem(i, stack.getCount(), false));
        }
        return result;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putDouble("Ammo", ammo); t.putDouble("Content", content); t.putDouble("Sensitivity", sensitivity);
        t.putDouble("Burn", burn); t.putDouble("Pressure", pressure); t.putDouble("Explosive", explosive); t.putDouble("Damp", dampAmmo);
        return t;
    }

    public static AmmoSnapshot load(CompoundTag t) {
        return new AmmoSnapshot(t.getDouble("Ammo"), t.getDouble("Content"), t.getDouble("Sensitivity"), t.getDouble("Burn"), t.getDouble("Pressure"), t.getDouble("Explosive"), t.getDouble("Damp"));
    }
}
