/*
 * Mineral block whose sound type combines the mod's registered borate step and break sounds.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/// Borate mineral block with its own step and break sounds.
public class BorateMineralBlock extends Block {

    public BorateMineralBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    private static volatile SoundType cached; // built lazily on first use, once the mod's
                                               // sounds are registered

    @Override
    public SoundType getSoundType(BlockState state) {
        // Concurrent first calls may each build an equal SoundType; either result behaves the
        // same.
        SoundType s = cached;
        if (s != null) return s;
        var step = CreateArmoredConstructs.BORATE_STEP.get();
        var brk = CreateArmoredConstructs.BORATE_BREAK.get();
        // SoundType arguments are volume, pitch, break, step, place, hit, fall: breaking and
        // hitting use the break sound, the rest use the step sound.
        cached = s = new SoundType(1.0F, 1.0F, brk, step, step, brk, step);
        return s;
    }

}
