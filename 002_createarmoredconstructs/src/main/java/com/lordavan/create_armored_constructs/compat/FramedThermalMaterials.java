/*
 * Lists the armor camos held by a FramedBlocks block entity as thermal slots: the primary camo,
 * plus the second camo for double blocks. A camo gives a slot only when it is a block camo whose
 * state takes armor damage. Each slot reads and writes thermal damage through the container, and
 * replaces the camo with a copy carrying the new state.
 */
package com.lordavan.create_armored_constructs.compat;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.armor.thermal.CamoDamageCarrier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import xfacthd.framedblocks.api.block.blockentity.FramedBlockEntity;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.block.AbstractBlockCamoContainer;
import xfacthd.framedblocks.common.blockentity.doubled.FramedDoubleBlockEntity;

public final class FramedThermalMaterials {
    private FramedThermalMaterials() {
    }

    public static List<CamoArmorThermal.Slot> slots(BlockEntity blockEntity) {
        if (!(blockEntity instanceof FramedBlockEntity block)) {
            // Unlike the copycat version, a non-framed entity gives an empty list, never null.
            return List.of();
        }
        List<CamoArmorThermal.Slot> slots = new ArrayList<>();
        add(slots, block, block.getCamo(), false);
        if (block instanceof FramedDoubleBlockEntity doubled) {
            // The flag marks the second camo, so its slot is named "secondary" and its setter
            // passes true to setCamo.
            add(slots, block, doubled.getCamoTwo(), true);
        }
        return slots;
    }

    private static void add(List<CamoArmorThermal.Slot> slots, FramedBlockEntity block,
                            CamoContainer<?, ?> camo, boolean secondary) {
        if (camo instanceof AbstractBlockCamoContainer<?> container
            && ArmorDamage.applies(container.getState())) {
            // Cast is unchecked, so every block camo container reaching here must also implement
            // CamoDamageCarrier, or it throws ClassCastException.
            CamoDamageCarrier carrier = (CamoDamageCarrier) container;
            // Framed camos record no consumed stack here, so ItemStack.EMPTY fills that place. The
            // state setter swaps in a fresh copy of the container rather than mutating it.
            slots.add(new CamoArmorThermal.Slot(secondary ? "secondary" : "primary", container.getState(),
                ItemStack.EMPTY, state -> block.setCamo(container.copyWithState(state), secondary),
                carrier.arcon$getThermalDamage(), carrier::arcon$setThermalDamage));
        }
    }
}
