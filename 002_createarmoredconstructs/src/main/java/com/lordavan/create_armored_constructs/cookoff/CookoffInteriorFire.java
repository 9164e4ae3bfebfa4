/*
 * Builds and stores fire anchors inside a vehicle volume, and derives fire spread, intensity and
 * fuel scale from an incident's state. sample picks up to cap well-separated cells from the
 * pathfinder's fire-distance map and grows each one into a box of volume cells. It gives each
 * anchor an activation from its distance and a height from its Y, and returns the anchors sorted
 * by ascending activation. move shifts a field by a block delta. save and load store positions
 * relative to an origin, and load re-checks their ranges.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.AABB;

/** Interior fire anchors and intensity derived from the incident's simulation data. */
public final class CookoffInteriorFire {
    private CookoffInteriorFire() {}

    /**
     * bounds covers whole blocks from minimum to maximum inclusive, hence the +1 on the upper
     * corner.
     */
    public record Anchor(BlockPos cell, float activation, float height, BlockPos minimum, BlockPos maximum) {
        public AABB bounds() {
            return new AABB(minimum.getX(), minimum.getY(), minimum.getZ(),
                maximum.getX() + 1.0, maximum.getY() + 1.0, maximum.getZ() + 1.0);
        }

        Anchor move(BlockPos delta) {
            return new Anchor(cell.offset(delta), activation, height, minimum.offset(delta), maximum.offset(delta));
        }
    }

    /**
     * cells is the size of the sampled volume and maximumDistance the largest fire distance;
     * fields built by load store 0 there.
     */
    public record Field(List<Anchor> anchors, int cells, int maximumDistance) {
        public static final Field EMPTY = new Field(List.of(), 0, 0);
        public Field move(BlockPos delta) {
            return new Field(anchors.stream().map(a -> a.move(delta)).toList(), cells, maximumDistance);
        }
    }

    public static Field sample(VentPathfinder.Result volume, int cap) {
        Map<BlockPos, Integer> distances = volume.fireDistances();
        if (distances.isEmpty()) return Field.EMPTY;
        Set<BlockPos> cells = distances.keySet();
        int min = distances.values().stream().min(Integer::compare).orElse(1);
        int max = distances.values().stream().max(Integer::compare).orElse(min);
        int bottom = cells.stream().mapToInt(Vec3i::getY).min().orElse(0);
        int top = cells.stream().mapToInt(Vec3i::getY).max().orElse(bottom);
        ArrayList<BlockPos> chosen = new ArrayList<>();
        // The seed is the cell with the smallest distance, with ties broken by packed position so
        // the same volume always gives the same seed.
        chosen.add(cells.stream().min(Comparator.<BlockPos>comparingInt(distances::get).thenComparingLong(BlockPos::asLong)).orElseThrow());
        // Each round adds the cell whose squared distance to its nearest chosen cell is largest,
        // with a boost of up to 20% for cells at the top of the volume. Cost grows with cap ×
        // cells × chosen.
        while (chosen.size() < Math.min(cap, cells.size())) {
            BlockPos best = null;
            double score = -1.0;
            for (BlockPos cell : cells) {
                if (chosen.contains(cell)) continue;
                double separation = chosen.stream().mapToDouble(cell::distSqr).min().orElse(0.0);
                double priority = separation * (1.0 + 0.2 * (cell.getY() - bottom) / Math.max(1.0, top - bottom));
                if (priority > score) { score = priority; best = cell; }
            }
            if (best == null) break;
            chosen.add(best);
        }
        ArrayList<Anchor> anchors = new ArrayList<>();
        for (BlockPos cell : chosen) {
            // Two rounds over all six directions each try to push one face of the box out by a
            // block. A push is kept only if every cell of the enlarged box is in the volume, so a
            // box is at most 5 blocks wide on each axis.
            BlockPos low = cell, high = cell;
            for (int round = 0; round < 2; round++) for (Direction direction : Direction.values()) {
                Vec3i n = direction.getNormal();
                BlockPos l = low, h = high;
                switch (direction) {
                    case DOWN, NORTH, WEST -> l = low.offset(n);
                    default -> h = high.offset(n);
                }
                boolean free = true;
                for (BlockPos value : BlockPos.betweenClosed(l, h)) if (!cells.contains(value)) { free = false; break; }
                if (free) { low = l; high = h; }
            }
            // Activation maps the smallest distance to 0 and the largest to 0.9, and height maps
            // the bottom Y to 0 and the top Y to 1. Example: with distances 2..6, a cell at
            // distance 4 gets 0.45.
            anchors.add(new Anchor(cell, 0.9f * (distances.get(cell) - min) / Math.max(1, max - min),
                (float) (cell.getY() - bottom) / Math.max(1, top - bottom), low, high));
        }
        anchors.sort(Comparator.comparingDouble(Anchor::activation));
        return new Field(List.copyOf(anchors), cells.size(), max);
    }

    /**
     * POST_BURN gives 1, and IGNITION ramps from 0.08 to 0.20 over the ignition ticks. Later
     * phases add time since ignition over duration, heat up to 8, and burning ammo times
     * propellant per ammo, then scale by rate; CRITICAL is never below 0.95. Example: halfway
     * through, heat 4, nothing burning, rate 1 gives 0.22 + 0.29 + 0.06 = 0.57.
     */
    public static double spread(AmmoCookoffIncident i, int duration, double rate) {
        if (i.phase == AmmoCookoffPhase.POST_BURN) return 1.0;
        if (i.phase == AmmoCookoffPhase.IGNITION) return Math.clamp(0.08 + 0.12 * i.age / Math.max(1.0, i.ignitionTicks), 0.0, 1.0);
        double elapsed = Math.clamp((i.age - i.ignitionTicks) / (double) Math.max(1, duration), 0.0, 1.0);
        double burning = i.burningAmmo / Math.max(1.0, i.fuel.ammo());
        double propellant = i.fuel.pressure() / Math.max(1.0, i.fuel.ammo());
        double result = (0.22 + 0.58 * elapsed + 0.12 * Math.clamp(i.heat / 8.0, 0.0, 1.0)
            + 0.08 * Math.clamp(burning * propellant, 0.0, 1.0)) * rate;
        return Math.clamp(i.phase == AmmoCookoffPhase.CRITICAL ? Math.max(0.95, result) : result, 0.0, 1.0);
    }

    /**
     * POST_BURN falls linearly from 1 to 0, and IGNITION rises from 0.25 to 0.45. Other phases
     * start at 0.5, add progress, burning share and heat, and are clamped to 0.25..1.
     */
    public static double intensity(AmmoCookoffIncident i, int duration) {
        if (i.phase == AmmoCookoffPhase.POST_BURN) return Math.clamp(1.0 - i.postBurnAge / (double) Math.max(1, i.postBurnTicks), 0.0, 1.0);
        if (i.phase == AmmoCookoffPhase.IGNITION) return 0.25 + 0.2 * i.age / Math.max(1.0, i.ignitionTicks);
        double progress = Math.clamp((i.age - i.ignitionTicks) / (double) Math.max(1, duration), 0.0, 1.0);
        return Math.clamp(0.5 + 0.35 * progress + 0.15 * i.burningAmmo / Math.max(1.0, i.fuel.ammo())
            + 0.1 * i.heat / 8.0, 0.25, 1.0);
    }

    /**
     * Square root of burn over reference: burn equal to a quarter of reference with multiplier 1
     * gives 0.5. The result is clamped to 0..1.
     */
    public static double fuelScale(AmmoCookoffIncident i, double reference, double multiplier) {
        return Math.clamp(Math.sqrt(Math.max(0.0, i.fuel.burn()) / reference) * multiplier, 0.0, 1.0);
    }

    /**
     * Positions are stored as offsets from origin so a field can be reloaded around a different
     * origin.
     */
    public static ListTag save(Field field, BlockPos origin) {
        ListTag list = new ListTag();
        for (Anchor a : field.anchors) {
            CompoundTag t = new CompoundTag();
            t.putLong("Cell", a.cell.subtract(origin).asLong());
            t.putLong("Min", a.minimum.subtract(origin).asLong());
            t.putLong("Max", a.maximum.subtract(origin).asLong());
            t.putFloat("Activation", a.activation);
            t.putFloat("Height", a.height);
            list.add(t);
        }
        return list;
    }

    public static Field load(ListTag list, BlockPos origin, int cells) {
        ArrayList<Anchor> anchors = new ArrayList<>();
        // Reads at most 24 anchors and skips any whose cell is more than 12 blocks from origin on
        // an axis, or whose box corners are more than √48 apart. Activation, height and the cell
        // count are clamped.
        for (int n = 0; n < Math.min(24, list.size()); n++) {
            CompoundTag t = list.getCompound(n);
            BlockPos cell = BlockPos.of(t.getLong("Cell"));
            BlockPos min = BlockPos.of(t.getLong("Min"));
            BlockPos max = BlockPos.of(t.getLong("Max"));
            if (Math.abs(cell.getX()) > 12 || Math.abs(cell.getY()) > 12 || Math.abs(cell.getZ()) > 12) continue;
            if (max.distSqr(min) > 48.0) continue;
            anchors.add(new Anchor(origin.offset(cell), Math.clamp(t.getFloat("Activation"), 0.0f, 1.0f),
                Math.clamp(t.getFloat("Height"), 0.0f, 1.0f), origin.offset(min), origin.offset(max)));
        }
        return new Field(List.copyOf(anchors), Math.clamp(cells, 0, 8192), 0);
    }
}
