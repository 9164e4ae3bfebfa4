/*
 * Snapshots the thermal records of armor blocks a piston is about to move and serves them by
 * target position while the move happens. begin resolves the piston's structure, keys each armor
 * record by the block's landing position, and pushes the map onto a per-thread stack. forTarget
 * reads the innermost map and finish pops it. Because begin pushes even when resolve fails, every
 * begin needs a matching finish.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;

/** Carries the thermal records of armor blocks moved by a piston from their source to their target position. */
public final class PistonThermalTransfer {
    /**
     * A stack per thread lets nested moves keep separate maps.
     */
    private static final ThreadLocal<ArrayDeque<Map<BlockPos, ArmorThermalRecord>>> MOVES =
        ThreadLocal.withInitial(ArrayDeque::new);

    private PistonThermalTransfer() {}

    public static void begin(ServerLevel level, BlockPos base, Direction direction, boolean extending) {
        Map<BlockPos, ArmorThermalRecord> records = new HashMap<>();
        PistonStructureResolver resolver = new PistonStructureResolver(level, base, direction, extending);
        if (resolver.resolve()) {
            for (BlockPos pos : resolver.getToPush()) {
                BlockState state = level.getBlockState(pos);
                // Extending moves blocks one step along direction and retracting one step against
                // it, so each key is the source position shifted that way.
                if (ArmorDamage.applies(state)) records.put(
                    pos.relative(extending ? direction : direction.getOpposite()),
                    ArmorThermalSystem.snapshot(level, pos, state));
            }
        }
        MOVES.get().push(records);
    }

    /** Returns the record moving into the given target position in the innermost active move, or null. */
    public static ArmorThermalRecord forTarget(BlockPos pos) {
        ArrayDeque<Map<BlockPos, ArmorThermalRecord>> stack = MOVES.get();
        return stack.isEmpty() ? null : stack.peek().get(pos);
    }

    public static void finish() {
        ArrayDeque<Map<BlockPos, ArmorThermalRecord>> stack = MOVES.get();
        if (!stack.isEmpty()) stack.pop();
        // Once the last move finishes, the thread's stack is removed as well.
        if (stack.isEmpty()) MOVES.remove();
    }
}
