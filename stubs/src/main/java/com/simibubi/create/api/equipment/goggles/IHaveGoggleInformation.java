// Stand-in for Create's IHaveGoggleInformation (not the real interface): goggle tooltip lines.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IHaveGoggleInformation {
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }

    default ItemStack getIcon(boolean isPlayerSneaking) {
        return ItemStack.EMPTY;
    }
}
