// Stand-in for Ponder's VirtualRenderHelper (not the real class): only what the arcon mod uses.
package net.createmod.ponder.render;

import net.neoforged.neoforge.client.model.data.ModelProperty;

public class VirtualRenderHelper {
    public static final ModelProperty<Boolean> VIRTUAL_PROPERTY = new ModelProperty<>();
}
