/*
 * Defines a plain block whose sound type is built once from two registered hull sounds and then
 * shared by every state and instance.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain placeable armor block with its own hull sounds.
 */
public class HullArmorBlock extends Block {

    public HullArmorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Armor-specific sound type, built lazily on first use. */
    private static volatile SoundType cachedSoundType;

    @Override
    public SoundType getSoundType(BlockState state) {
        // Volatile read into a local; concurrent first calls may each build a SoundType and the
        // last write wins, costing only a spare allocation.
        SoundType cache = cachedSoundType;
        if (cache != null) return cache;
        SoundEvent step  = (SoundEvent) CreateArmoredConstructs.HULL_STEP.get();
        SoundEvent brk   = (SoundEvent) CreateArmoredConstructs.HULL_BREAK.get();
        // The break sound also fills the place and hit slots, and the step sound also fills fall.
        cache = new SoundType(1.0F, 1.0F, brk, step, brk, brk, step);
        cachedSoundType = cache;
        return cache;
    }
}
