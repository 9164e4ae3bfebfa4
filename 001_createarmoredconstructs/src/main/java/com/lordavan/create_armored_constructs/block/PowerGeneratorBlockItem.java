/*
 * Serves as the item form of the generator and also as a linking tool. Using it on one of three
 * functional block types toggles that position in a selection saved in the stack's custom data.
 * Using it on a placed generator while a selection exists links the targets in range and clears
 * the selection. Any other use places the block, whose placement code reads the same selection.
 * The selection is stored as a long array, with a single-long key read only when the array is
 * missing.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PowerGeneratorBlockItem extends BlockItem {

    /**
     * The single-position key is read only as a fallback and is removed on every write.
     */
    public static final String NBT_SELECTED_BLOCK = "ArconSelectedBlock";
    public static final String NBT_SELECTED_BLOCKS = "ArconSelectedBlocks";

    public PowerGeneratorBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Returns a new mutable list that callers may change. An empty stack gives an empty list.
     */
    public static List<BlockPos> getSelectedBlocks(ItemStack stack) {
        List<BlockPos> list = new ArrayList<>();
        if (stack.isEmpty()) return list;

        CustomData cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = cd.copyTag();

        // The array key takes priority. The single key is read only when no array is present.
        if (tag.contains(NBT_SELECTED_BLOCKS, Tag.TAG_LONG_ARRAY)) {
            for (long packed : tag.getLongArray(NBT_SELECTED_BLOCKS)) {
                list.add(BlockPos.of(packed));
            }
        } else if (tag.contains(NBT_SELECTED_BLOCK, Tag.TAG_LONG)) {
            list.add(BlockPos.of(tag.getLong(NBT_SELECTED_BLOCK)));
        }
        return list;
    }

    public static void setSelectedBlocks(ItemStack stack, @Nullable List<BlockPos> list) {
        if (stack.isEmpty()) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> {
            // A null or empty list removes both keys. Otherwise the array is written and the
            // single key is dropped, so a stale single position cannot reappear.
            if (list == null || list.isEmpty()) {
                t.remove(NBT_SELECTED_BLOCKS);
                t.remove(NBT_SELECTED_BLOCK);
            } else {
                long[] arr = new long[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    arr[i] = list.get(i).asLong();
                }
                t.put(NBT_SELECTED_BLOCKS, new LongArrayTag(arr));
                t.remove(NBT_SELECTED_BLOCK);
            }
        });
    }

    /**
     * Only these three block types can be selected. Clicks on other blocks fall through to normal
     * placement.
     */
    public static boolean isFunctionalBlock(BlockState state) {
        return state.is(CreateArmoredConstructs.AIMING_MODULE.get()) ||
                state.is(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get()) ||
                state.is(CreateArmoredConstructs.THERMAL_VISION_MODULE.get());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState clickedState = level.getBlockState(pos);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        // ЕСЛИ КЛИКНУЛИ ПО ГЕНЕРАТОРУ
        if (clickedState.is(CreateArmoredConstructs.POWER_GENERATOR.get())) {
            List<BlockPos> selectedList = getSelectedBlocks(stack);
            // With an empty selection this branch is skipped. The generator is not a functional
            // block, so the click reaches normal placement.
            if (!selectedList.isEmpty()) {
                if (!level.isClientSide) {
                    BlockEntity genBe = level.getBlockEntity(pos);
                    if (genBe instanceof PowerGeneratorBlockEntity generator) {
                        int connectedCount = 0;
                        for (BlockPos selectedPos : selectedList) {
                            Vec3 posWorld = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(pos));
                            Vec3 selectedWorld = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(selectedPos));
                            double distance = posWorld.distanceTo(selectedWorld);
                            // This uses the same fixed 20-block limit as placement. Each position
                            // out of range gets its own chat message, and positions in range
                            // without a powerable block entity are dropped silently.
                            if (distance <= 20.0) {
                                BlockEntity targetBe = level.getBlockEntity(selectedPos);
                                if (targetBe instanceof IPowerableBlockEntity powerable) {
                                    generator.addConnectedBlock(selectedPos);
                                    powerable.setConnectedGenerator(pos);
                                    connectedCount++;
                                }
                            } else {
                                if (player != null) {
                                    player.displayClientMessage(Component.literal(
                                            "§cОшибка: Расстояние до " + level.getBlockState(selectedPos).getBlock().getName().getString() + " превышает 20 блоков!"), false);
                                }
                            }
                        }
                        // The selection is cleared whether or not anything was connected.
                        setSelectedBlocks(stack, null);
                        if (player != null && connectedCount > 0) {
                            player.displayClientMessage(Component.literal(
                                    "§aУспешно подключено блоков: " + connectedCount), true);
                        }
                    }
                }
                // Both sides report success, so the click does not also place a block.
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
        }

        // ЕСЛИ КЛИКНУЛИ ПО ЦЕЛИ
        if (isFunctionalBlock(clickedState)) {
            // The selection is changed on the server only.
            if (!level.isClientSide) {
                List<BlockPos> selected = getSelectedBlocks(stack);
                // The immutable copy keeps the contains and remove checks comparing by value.
                BlockPos immutablePos = pos.immutable();
                // Clicking an already selected block deselects it. With two selected, clicking one
                // of them leaves a count of 1.
                if (selected.contains(immutablePos)) {
                    selected.remove(immutablePos);
                    setSelectedBlocks(stack, selected);
                    if (player != null) {
                        player.displayClientMessage(Component.literal("§cВыделение снято: §f" + clickedState.getBlock().getName().getString() + " §7(выбрано: " + selected.size() + ")"), true);
                    }
                } else {
                    selected.add(immutablePos);
                    setSelectedBlocks(stack, selected);
                    if (player != null) {
                        player.displayClientMessage(Component.literal("§eВыбран блок для подключения: §f" + clickedState.getBlock().getName().getString() + " §7(выбрано: " + selected.size() + ")"), true);
                    }
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Any other target uses ordinary BlockItem placement, which runs the block's selection
        // range check.
        return super.useOn(context);
    }
}
