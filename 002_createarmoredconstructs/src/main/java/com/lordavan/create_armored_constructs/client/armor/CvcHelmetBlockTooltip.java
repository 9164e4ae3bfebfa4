/*
 * Adds armour inspection lines to a block item's tooltip while the player wears the CVC helmet.
 * inspectionState builds the block state the item would place, with its selected variant and
 * stored damage applied. The handler passes that state to the armour inspection tool's info
 * method. If inspection fails, its partial lines are rolled back from the tooltip and the failure
 * is logged once per block.
 */
package com.lordavan.create_armored_constructs.client.armor;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorInspectionToolItem;

@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public final class CvcHelmetBlockTooltip {
    /**
     * A concurrent set, so warnings can be recorded from any thread that builds tooltips. Each
     * block is warned about at most once while the game runs.
     */
    private static final Set<Block> WARNED_BLOCKS = ConcurrentHashMap.newKeySet();

    private CvcHelmetBlockTooltip() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Player player = event.getEntity();
        // Tooltips can be built without a player, and those tooltips are skipped.
        if (player == null || !player.getItemBySlot(EquipmentSlot.HEAD).is((Item) CreateArmoredConstructs.CVC_HELMET.get())) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return;
        }
        BlockState state = inspectionState(stack);
        if (state.isAir()) {
            return;
        }
        // Dynamic protection blocks are inspected in the player's column, one block below the
        // world's minimum build height. All other blocks are inspected at the player's own
        // position.
        BlockPos pos = state.getBlock() instanceof DynamicProtectionBlock
                ? player.blockPosition().atY(player.level().getMinBuildHeight() - 1)
                : player.blockPosition();
        // Records the tooltip size so that lines added before a failure can be removed.
        int originalLineCount = event.getToolTip().size();
        try {
            BlockArmorInspectionToolItem.addBlockArmorInfo(event.getToolTip(), player.level(), pos, state);
        } catch (RuntimeException exception) {
            // Clears only the lines the inspection added, leaving the earlier tooltip lines
            // intact.
            event.getToolTip().subList(originalLineCount, event.getToolTip().size()).clear();
            if (WARNED_BLOCKS.add(state.getBlock())) {
                CreateArmoredConstructs.LOGGER.warn(
                        "Could not inspect CBC armor for block item {}",
                        BuiltInRegistries.BLOCK.getKey(state.getBlock()),
                        exception
                );
            }
        }
    }

    /**
     * The stack must hold a BlockItem, as the cast requires; onItemTooltip checks this before
     * calling.
     */
    public static net.minecraft.world.level.block.state.BlockState inspectionState(ItemStack stack) {
        net.minecraft.world.level.block.state.BlockState state = ((BlockItem) stack.getItem()).getBlock().defaultBlockState();
        if (state.getBlock() instanceof HullArmorBlock) {
            // Hull armour takes the variant stored on the stack rather than the default variant.
            state = state.setValue(HullArmorBlock.VARIANT, ArmorVariantSelection.get(stack));
        }
        if (ArmorDamage.applies(state)) {
            // For blocks where armour damage applies, the stored damage is turned into the
            // matching visual state.
            state = ThermalHullArmorBlock.visual(state, ArmorDamage.read(stack));
        }
        return state;
    }
}
