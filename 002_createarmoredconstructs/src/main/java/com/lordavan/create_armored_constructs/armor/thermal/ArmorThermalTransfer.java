/*
 * Carries armor thermal records across a block assembly. begin snapshots the records of armor
 * blocks at their old positions and pushes a frame, and complete pops the newest frame and
 * installs each record at its transformed position. Frames live in a per-thread stack, so begin
 * and complete must pair in nested order on one thread. moving reports whether a position belongs
 * to any open frame.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class ArmorThermalTransfer {
    private record Frame(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform,
            Map<BlockPos, ArmorThermalRecord> records) {
    }

    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES =
        ThreadLocal.withInitial(ArrayDeque::new);

    private ArmorThermalTransfer() {
    }

    // Snapshots the thermal records of armor blocks that are about to be assembled.
    public static void begin(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform,
            Iterable<BlockPos> positions) {
        Map<BlockPos, ArmorThermalRecord> records = new HashMap<>();
        for (BlockPos old : positions) {
            BlockState state = level.getBlockState(old);
            if (ArmorDamage.applies(state)) {
                // Keys are made immutable so a mutable position cannot change after it is stored.
                records.put(old.immutable(), ArmorThermalSystem.snapshot(level, old, state));
            }
        }
        FRAMES.get().push(new Frame(level, transform, records));
    }

    public static boolean moving(ServerLevel level, BlockPos pos) {
        for (var frame : FRAMES.get()) {
            if (frame.level == level && frame.records.containsKey(pos)) {
                return true;
            }
        }
        return false;
    }

    // Installs snapshotted records at their transformed positions; records of vanished blocks are forgotten.
    public static void complete(ServerLevel level) {
        var stack = FRAMES.get();
        if (stack.isEmpty()) {
            return;
        }
        var frame = stack.pop();
        try {
            Map<BlockPos, ArmorThermalRecord> targets = new HashMap<>();
            for (var entry : frame.records.entrySet()) {
                var next = frame.transform.apply(entry.getKey());
                // A block found at the new spot takes its record there. Otherwise the record is
                // dropped if the old spot is no longer armor, and kept if it still is.
                if (ArmorDamage.applies(level.getBlockState(next))) {
                    targets.put(next, entry.getValue());
                    ArmorThermalSystem.forget(level, entry.getKey());
                } else if (!ArmorDamage.applies(level.getBlockState(entry.getKey()))) {
                    ArmorThermalSystem.forget(level, entry.getKey());
                }
            }
            // Installing after the loop stops a forget on an overlapping old position from erasing
            // a record just placed there.
            targets.forEach((pos, record) -> ArmorThermalSystem.install(level, pos, record));
        } finally {
            // The thread-local deque is discarded once no frames remain.
            if (stack.isEmpty()) {
                FRAMES.remove();
            }
        }
    }
}
