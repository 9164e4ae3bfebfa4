/*
 * Places and drops hull armor blocks while carrying two kinds of item data across the block's
 * life: a variant index from 0 to 3 and, for states where ArmorDamage.applies holds, a damage
 * record. On placement the item's variant and record shape the state, and setPlacedBy hands the
 * record to ArmorThermalSystem on the server. Pick-block and drops later rebuild an item from the
 * state, taking the record from the thermal system, the drop context or the block entity. The
 * sound type is built once from registered sounds and shared by every state.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalDropContext;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalDropSource;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class HullArmorBlock extends Block {
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 3);
    /**
     * Built on the first getSoundType call and reused for every state; volatile so a SoundType
     * stored by one thread is seen whole by others.
     */
    private static volatile SoundType cachedSoundType;

    public HullArmorBlock(Properties properties) {
        super(properties);
        // Variant 0 is the default until placement reads the held item.
        registerDefaultState(defaultBlockState().setValue(VARIANT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder); builder.add(VARIANT);
    }
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context); if (state == null) return null;
        // The held item's variant selection decides which of the four variants is placed.
        state = state.setValue(VARIANT, ArmorVariantSelection.get(context.getItemInHand()));
        // For damage-bearing states the visual state is derived from the record stored on the
        // placed item, so a worn item places a matching block.
        return ArmorDamage.applies(state)?ThermalHullArmorBlock.visual(state,ArmorDamage.read(context.getItemInHand())):state;
    }

    @Override public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        ItemStack stack = new ItemStack(this);
        ArmorVariantSelection.set(stack, state.getValue(VARIANT));
        if (ArmorDamage.applies(state)) {
            // The server reads the live record from the thermal system; a client can only rebuild
            // one from the block state.
            ArmorDamage.write(stack, level instanceof ServerLevel server
                    ? ArmorThermalSystem.snapshot(server, pos, state)
                    : ArmorDamage.fromState(state));
        }
        return stack;
    }
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level,pos,state,placer,stack);
        // Placement installs the stack's record into the thermal system, on the server only.
        if (!ArmorDamage.applies(state)) return;
        if (level instanceof ServerLevel server) ArmorThermalSystem.install(server,pos,ArmorDamage.read(stack));
    }
    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder context) {
        List<ItemStack> drops = super.getDrops(state,context);
        // Only drops of this block's own item get the variant; other loot is left unchanged.
        for (ItemStack drop:drops) if (drop.is(asItem())) ArmorVariantSelection.set(drop,state.getValue(VARIANT));
        if (!ArmorDamage.applies(state)) return drops;
        Vec3 origin = context.getOptionalParameter(LootContextParams.ORIGIN);
        // Without an origin (for example, loot evaluated with no position) the record is rebuilt
        // from the state alone, otherwise the thermal system is queried at the block containing
        // the origin.
        var record = origin == null ? ArmorDamage.fromState(state)
                : ArmorThermalSystem.snapshot(context.getLevel(), BlockPos.containing(origin), state);
        // A record carried by the current drop context wins over the block entity's own record
        var carried = ArmorThermalDropContext.current();
        var entity = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (carried != null) record = carried;
        else if (entity instanceof ArmorThermalDropSource source && source.arcon$dropRecord() != null)
            record = source.arcon$dropRecord();
        // Unlike the variant, the chosen record is written to every drop, not just this block's
        // item.
        for (ItemStack drop:drops) ArmorDamage.write(drop,record);
        return drops;
    }
    @Override
    public SoundType getSoundType(BlockState state) {
        SoundType cache = cachedSoundType;
        if (cache != null) return cache;

        var step = CreateArmoredConstructs.HULL_STEP.get();
        var brk = CreateArmoredConstructs.HULL_BREAK.get();

        // Volume and pitch 1.0; in SoundType order the break, place and hit sounds use HULL_BREAK,
        // while step and fall use HULL_STEP.
        cache = new SoundType(
                1.0f,
                1.0f,
                brk,
                step,
                brk,
                brk,
                step
        );

        cachedSoundType = cache;
        return cache;
    }}
