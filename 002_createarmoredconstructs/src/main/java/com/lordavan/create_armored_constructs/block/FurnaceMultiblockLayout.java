/*
 * Defines the furnace's 18 cell offsets relative to the controller and converts them between local
 * and world coordinates. Local offsets are written as if the furnace faces west: x is depth behind
 * the front (0 is the front face), y is height, z is width. A Rotation from west to the real
 * facing maps them into the world. Server levels read the list from a data resource, cached per
 * ResourceManager, and reject anything but the built-in cuboid in its exact order, since stored
 * PART values index into that order. Client levels always use the built-in list.
 */
package com.lordavan.create_armored_constructs.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;

/** Industrial Furnace topology loaded from data/arcon/multiblocks/furnace.json. */
public final class FurnaceMultiblockLayout {
    public static final int PART_COUNT = 18;
    /**
     * Index 0 is local (0,0,0), the bottom front corner.
     */
    private static final int CONTROLLER_PART = 0;
    private static final ResourceLocation DEFINITION =
            ResourceLocation.fromNamespaceAndPath("arcon", "multiblocks/furnace.json");
    private static final Direction MODEL_FRONT = Direction.WEST;
    /**
     * Weak keys let a resource manager replaced on reload be parsed afresh while the old entry can
     * be collected; the wrapper synchronises access.
     */
    private static final Map<ResourceManager, List<BlockPos>> LOADED_LAYOUTS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final List<BlockPos> FALLBACK_PARTS = createCuboid();

    private FurnaceMultiblockLayout() {
    }

    public static int controllerPart() {
        return CONTROLLER_PART;
    }

    public static Direction modelFront() {
        return MODEL_FRONT;
    }

    public static BlockPos fallbackPart(int part) {
        return FALLBACK_PARTS.get(part);
    }

    public static boolean isFrontPart(int part) {
        // Front cells are those with depth 0, six of the eighteen.
        return fallbackPart(part).getX() == 0;
    }

    public static int partIndex(BlockPos local) {
        // Returns -1 for an offset that is not one of the cells.
        return FALLBACK_PARTS.indexOf(local);
    }

    /**
     * List position is x*6 + y*2 + z; for example part 7 is (1,0,1) and part 17 is (2,2,1).
     */
    private static List<BlockPos> createCuboid() {
        List<BlockPos> result = new ArrayList<>(PART_COUNT);
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                for (int z = 0; z < 2; z++)
                    result.add(new BlockPos(x, y, z));
        return List.copyOf(result);
    }

    public static List<BlockPos> localParts(Level level) {
        if (level instanceof ServerLevel server) {
            var manager = server.getServer().getResourceManager();
            // If loadParts throws, the exception propagates and nothing is cached, so the next
            // call tries again.
            return LOADED_LAYOUTS.computeIfAbsent(manager, FurnaceMultiblockLayout::loadParts);
        }
        return FALLBACK_PARTS;
    }

    private static List<BlockPos> loadParts(ResourceManager manager) {
        try {
            Resource resource = manager.getResource(DEFINITION)
                    .orElseThrow(() -> new IllegalStateException("Missing furnace multiblock definition: " + DEFINITION));
            try (var reader = resource.openAsReader()) {
                JsonObject json = GsonHelper.parse(reader);
                JsonArray array = GsonHelper.getAsJsonArray(json, "parts");
                List<BlockPos> parts = new ArrayList<>(array.size());
                for (JsonElement element : array) {
                    JsonArray raw = element.getAsJsonArray();
                    parts.add(new BlockPos(raw.get(0).getAsInt(), raw.get(1).getAsInt(), raw.get(2).getAsInt()));
                }
                if (parts.size() != PART_COUNT)
                    throw new IllegalStateException("Expected " + PART_COUNT + " furnace parts, got " + parts.size());
                // The data file can only restate the built-in layout, so loaded and fallback lists
                // are always equal and PART lookups through fallbackPart stay valid.
                if (!parts.equals(FALLBACK_PARTS))
                    throw new IllegalStateException("Unsupported furnace layout: parts must retain the authored 18-cell coordinates and order; changing them would invalidate saved PART/controller mappings");
                return List.copyOf(parts);
            }
        } catch (Exception exception) {
            // Any failure, including a missing resource or malformed JSON, is rethrown wrapped as
            // an IllegalStateException.
            throw new IllegalStateException("Could not load furnace multiblock definition", exception);
        }
    }

    public static BlockPos rotate(BlockPos localOffset, Direction facing) {
        // Example: facing EAST needs a half turn from west, so local (1,0,0) becomes (-1,0,0), one
        // block west of the controller.
        return localOffset.rotate(rotationFromModelFront(facing));
    }

    public static BlockPos worldPos(BlockPos controller, BlockPos localOffset, Direction facing) {
        return controller.offset(rotate(localOffset, facing));
    }

    public static BlockPos localOffset(BlockPos controller, BlockPos structure, Direction facing) {
        // Inverse of worldPos: the rotation that takes facing back to west is applied to the world
        // delta. Facing EAST, delta (-1,0,0) returns to (1,0,0).
        BlockPos delta = structure.subtract(controller);
        for (Rotation rotation : Rotation.values())
            if (rotation.rotate(facing) == MODEL_FRONT)
                return delta.rotate(rotation);
        throw new IllegalArgumentException("Furnace facing must be horizontal: " + facing);
    }

    public static BlockPos frontExteriorPos(BlockPos controller, Direction facing, List<BlockPos> parts) {
        BlockPos front = null;
        int frontScore = Integer.MIN_VALUE;
        for (BlockPos local : parts) {
            BlockPos world = worldPos(controller, local, facing);
            // Score is the cell's distance along facing, so the largest score is the front-most
            // cell; strict comparison keeps the first in list order on ties.
            int score = world.getX() * facing.getStepX() + world.getZ() * facing.getStepZ();
            if (score > frontScore) {
                frontScore = score;
                front = world;
            }
        }
        if (front == null)
            throw new IllegalArgumentException("Furnace structure has no parts");
        // The result is the block just outside that front cell, in the facing direction.
        return front.relative(facing);
    }

    public static AABB renderBounds(BlockPos controller, Direction facing, List<BlockPos> parts) {
        AABB result = null;
        for (BlockPos local : parts) {
            AABB box = new AABB(worldPos(controller, local, facing));
            // The result is the union of all cell boxes. An empty list falls back to the
            // controller's single block.
            result = result == null ? box : result.minmax(box);
        }
        if (result == null)
            return new AABB(controller);
        // Extends a quarter block out past the front face.
        return result.expandTowards(facing.getStepX() * 0.25D, 0.0D,
                facing.getStepZ() * 0.25D);
    }

    private static Rotation rotationFromModelFront(Direction facing) {
        // Only horizontal facings can be reached from west; up or down throws.
        for (Rotation rotation : Rotation.values())
            if (rotation.rotate(MODEL_FRONT) == facing)
                return rotation;
        throw new IllegalArgumentException("Furnace facing must be horizontal: " + facing);
    }
}
