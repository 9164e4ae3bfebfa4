/*
 * Lists the armor materials held by a Create Copycats+ block entity as thermal slots. Each slot
 * carries a setter that writes a new state back and notifies the block entity. Multi-state
 * copycats give one slot per stored property whose material takes armor damage. A single-material
 * copycat gives at most one slot, named "material".
 */
package com.lordavan.create_armored_constructs.compat;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class CopycatsThermalMaterials {
    private CopycatsThermalMaterials() {
    }

    public static List<CamoArmorThermal.Slot> slots(BlockEntity blockEntity) {
        if (!(blockEntity instanceof ICopycatBlockEntity copycat)) {
            // Non-copycats give null, not an empty list, so callers must tell "not a copycat"
            // apart from "no armor material".
            return null;
        }
        List<CamoArmorThermal.Slot> slots = new ArrayList<>();
        if (copycat instanceof IMultiStateCopycatBlockEntity multi) {
            MaterialItemStorage storage = multi.getMaterialItemStorage();
            for (String property : storage.getAllProperties()) {
                MaterialItemStorage.MaterialItem item = storage.getMaterialItem(property);
                // Skipped parts are left out, so the list can be empty for a copycat with no armor
                // material.
                if (item == null || !ArmorDamage.applies(item.material())) {
                    continue;
                }
                slots.add(new CamoArmorThermal.Slot(property, item.material(), item.consumedItem(), state -> {
                    // The setter writes through the captured MaterialItem, so it updates the same
                    // stored part this slot was read from.
                    item.setMaterial(state);
                    multi.notifyUpdate();
                }));
            }
        } else if (ArmorDamage.applies(copycat.getMaterial())) {
            slots.add(new CamoArmorThermal.Slot("material", copycat.getMaterial(), copycat.getConsumedItem(), state -> {
                copycat.setMaterialInternal(state);
                copycat.notifyUpdate();
            }));
        }
        return slots;
    }
}
