package com.lordavan.create_armored_constructs.compat.bigcannons;

import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesProvider;

/**
 * Big Cannons block-armor properties for {@link Kontakt1PlatformBlock}.
 *
 * <p>Toughness scales with the number of filled slots:
 * <pre>
 *   0 slots  → 2
 *   1 slot   → 4
 *   2 slots  → 6
 *   3 slots  → 8
 *   4 slots  → 10
 *   5 slots  → 12
 *   6 slots  → 14
 *   7 slots  → 16
 *   8 slots  → 18
 * </pre>
 * Hardness is kept at 1.0.
 */
public final class KontaktBlockArmorProperties implements BlockArmorPropertiesProvider {

    public static final KontaktBlockArmorProperties INSTANCE = new KontaktBlockArmorProperties();

    private KontaktBlockArmorProperties() {}

    private static int countFilledSlots(BlockState state) {
        int n = 0;
        for (int i = 0; i < 8; i++)
            if (state.getValue(Kontakt1PlatformBlock.SLOTS[i])) n++;
        return n;
    }

    @Override public double hardness(Level level, BlockState state, BlockPos pos, boolean recurse) {
        return 1.0;
    }

    @Override public double toughness(Level level, BlockState state, BlockPos pos, boolean recurse) {
        return 2.0 + 2.0 * countFilledSlots(state);
    }

    @Override public List<BlockState> containedBlockStates(Level level, BlockState state, BlockPos pos, boolean recurse) {
        return List.of(state);
    }
}
