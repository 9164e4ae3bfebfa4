// Stand-in for Minecraft's CubeListBuilder (not the real class): collects a part's boxes; the
// stand-in ModelPart has no cubes, so they are only recorded.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /** One recorded box: texture offset, origin, size and growth. */
    public record Box(int u, int v, float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {}

    private final List<Box> boxes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) {
        this.xTexOffs = xTexOffs;
        this.yTexOffs = yTexOffs;
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimensionX, float dimensionY,
                                  float dimensionZ, CubeDeformation cubeDeformation) {
        boxes.add(new Box(xTexOffs, yTexOffs, originX, originY, originZ, dimensionX, dimensionY, dimensionZ, cubeDeformation));
        return this;
    }

    public List<Box> getBoxes() {
        return List.copyOf(boxes);
    }
}
