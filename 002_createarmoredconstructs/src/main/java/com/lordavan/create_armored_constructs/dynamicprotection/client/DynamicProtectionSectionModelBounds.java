/*
 * Resolves an axis-aligned box in block units for one slot of a protection profile. When the
 * slot's model id resolves to a baked model with quads, it uses the extent of that model's
 * vertices, shifted by the profile's Y offset. Otherwise it builds the box from the slot layout
 * and the profile's collision spec. Vertex extents are cached per baked model in a synchronized
 * weak map, so each model is scanned once while it stays reachable.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class DynamicProtectionSectionModelBounds {
    /**
     * Weakly keyed by model, so entries can be dropped once a model is no longer strongly
     * reachable. Optional.empty is cached for models with no quads so they are not rescanned.
     */
    private static final Map<BakedModel, Optional<AABB>> MODEL_BOUNDS = Collections.synchronizedMap(new WeakHashMap<>());

    private DynamicProtectionSectionModelBounds() {}

    /**
     * Returns null only when the layout has no slot at that index. A blank or malformed id, an
     * unbaked model, or a model without quads all fall back to layoutBounds.
     */
    @Nullable
    public static AABB resolve(DynamicProtectionData.DynamicProtectionProfileSpec profile, int slot) {
        DynamicProtectionData.SlotSpec sector = profile.slotLayout().byIndex(slot);
        if (sector == null) {
            return null;
        }

        String modelId = profile.slotModel(slot);
        if (modelId.isBlank()) {
            return layoutBounds(profile, sector);
        }

        ResourceLocation location = ResourceLocation.tryParse(modelId);
        if (location == null) {
            return layoutBounds(profile, sector);
        }

        ModelManager modelManager = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getModelManager();
        BakedModel model = modelManager.getModel(ModelResourceLocation.standalone(location));
        if (model == modelManager.getMissingModel()) {
            return layoutBounds(profile, sector);
        }

        // The synchronized map's computeIfAbsent runs calculate while holding its lock. The model
        // box is raised by sectionModelOffsetY / 16, e.g. an offset of 2 adds 0.125.
        AABB bounds = MODEL_BOUNDS.computeIfAbsent(model, DynamicProtectionSectionModelBounds::calculate).orElse(null);
        return bounds == null
            ? layoutBounds(profile, sector)
            : bounds.move(0.0, profile.sectionModelOffsetY() / 16.0, 0.0);
    }

    /**
     * Converts Y values from sixteenths to block units, clamping the bottom at 0 and the top to at
     * least 3/16. E.g. sectionMinY -1 with height 2 gives minY 0 and maxY max(1, 3) / 16 = 0.1875.
     * The slot's U and V become X and Z unchanged.
     */
    private static AABB layoutBounds(DynamicProtectionData.DynamicProtectionProfileSpec profile,
            DynamicProtectionData.SlotSpec slot) {
        DynamicProtectionData.CollisionSpec collision = profile.collision();
        double minY = Math.max(0.0, collision.sectionMinY()) / 16.0;
        double maxY = Math.max(collision.sectionMinY() + collision.sectionHeight(), 3.0) / 16.0;
        return new AABB(slot.minU(), minY, slot.minV(), slot.maxU(), maxY, slot.maxV());
    }

    /**
     * Collects the unculled quads (null side) plus each face's culled quads with a null state. A
     * fresh seed-0 random for each call gives the same quads on every scan.
     */
    private static Optional<AABB> calculate(BakedModel model) {
        BoundsAccumulator bounds = new BoundsAccumulator();
        addQuads(bounds, model.getQuads(null, null, RandomSource.create(0)));
        for (Direction direction : Direction.values()) {
            addQuads(bounds, model.getQuads(null, direction, RandomSource.create(0)));
        }
        return bounds.result();
    }

    private static void addQuads(BoundsAccumulator bounds, Iterable<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            int[] vertices = quad.getVertices();
            // The vertex count is the packed int length divided by the per-vertex stride; each
            // vertex's position is read through the helper.
            int count = vertices.length / BakedQuadHelper.VERTEX_STRIDE;
            for (int vertex = 0; vertex < count; vertex++) {
                bounds.include(BakedQuadHelper.getXYZ(vertices, vertex));
            }
        }
    }

    /**
     * Starts at the infinities so that the first point sets both the minimum and the maximum.
     */
    private static final class BoundsAccumulator {
        private double minX = Double.POSITIVE_INFINITY;
        private double minY = Double.POSITIVE_INFINITY;
        private double minZ = Double.POSITIVE_INFINITY;
        private double maxX = Double.NEGATIVE_INFINITY;
        private double maxY = Double.NEGATIVE_INFINITY;
        private double maxZ = Double.NEGATIVE_INFINITY;

        void include(Vec3 point) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            minZ = Math.min(minZ, point.z);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
            maxZ = Math.max(maxZ, point.z);
        }

        Optional<AABB> result() {
            // A minimum still at +infinity means no vertex was seen.
            return minX == Double.POSITIVE_INFINITY
                ? Optional.empty()
                : Optional.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
        }
    }
}
