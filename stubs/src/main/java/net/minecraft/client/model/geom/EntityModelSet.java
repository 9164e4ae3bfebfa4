// Stand-in for Minecraft's EntityModelSet (not the real class): baked layer roots registered by a host
// or test; an unknown layer gives an empty part.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    private final Map<Object, ModelPart> roots = new HashMap<>();

    public EntityModelSet() {}

    public void register(Object layer, ModelPart root) {
        roots.put(layer, root);
    }

    public ModelPart bakeLayer(Object layer) {
        return roots.getOrDefault(layer, new ModelPart());
    }
}
