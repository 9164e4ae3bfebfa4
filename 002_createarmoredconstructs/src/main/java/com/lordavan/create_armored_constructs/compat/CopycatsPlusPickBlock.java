/*
 * Works out the item to return when picking a copycat block that wears hull armor, so the player
 * gets the armor block itself with its variant and damage intact. It ignores sneaking players and
 * non-copycat block entities. Multi-state copycats use the part under the hit; other copycats use
 * their single material. The result takes its variant from the block state, or from the consumed
 * stack when the state reports 0. Damage comes from the consumed stack when it carries any,
 * otherwise from the state.
 */
package com.lordavan.create_armored_constructs.compat;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class CopycatsPlusPickBlock {
    private CopycatsPlusPickBlock() {
    }

    public static ItemStack pick(BlockState copycatState, HitResult target, LevelReader level, BlockPos pos,
                                 Player player, ItemStack original) {
        // Sneaking keeps the normal result, so the copycat block itself can still be picked.
        if (player != null && player.isShiftKeyDown()) {
            return original;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof ICopycatBlockEntity copycat)) {
            return original;
        }

        BlockState material;
        ItemStack consumed;
        // Part lookup needs all three to hold; a multi-state entity hit without a block hit result
        // falls through to the single-material branch.
        if (copycat instanceof IMultiStateCopycatBlockEntity multi
            && copycatState.getBlock() instanceof IMultiStateCopycatBlock block
            && target instanceof BlockHitResult hit) {
            String property = block.getPropertyFromInteraction(copycatState, level, pos, hit, true);
            MaterialItemStorage.MaterialItem materialItem = multi.getMaterialItemStorage().getMaterialItem(property);
            // A part with no stored material keeps the normal pick result.
            if (materialItem == null) {
                return original;
            }
            material = materialItem.material();
            consumed = materialItem.consumedItem();
        } else {
            material = copycat.getMaterial();
            consumed = copycat.getConsumedItem();
        }

        if (material == null || !(material.getBlock() instanceof HullArmorBlock)) {
            return original;
        }
        ItemStack result = new ItemStack(material.getBlock());
        int variant = material.getValue(HullArmorBlock.VARIANT);
        // Variant 0 in the state is replaced only when the consumed stack is armor of the same
        // item, so a stack of a different armor block never supplies its variant.
        if (variant == 0 && ArmorVariantSelection.isArmor(consumed)
            && consumed.is(result.getItem())) {
            variant = ArmorVariantSelection.get(consumed);
        }
        ArmorVariantSelection.set(result, variant);
        // Damage is written only for materials it applies to; otherwise the result carries only
        // the variant.
        if (ArmorDamage.applies(material)) {
            ArmorDamage.write(result, ArmorDamage.applies(consumed)
                ? ArmorDamage.read(consumed) : ArmorDamage.fromState(material));
        }
        return result;
    }
}
