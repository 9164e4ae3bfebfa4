// Stand-in for Copycats+' CopycatRenderContext (not the real class): where assembled copycat quads go (plain).
package com.copycatsplus.copycats.foundation.copycat.model.assembly;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;

public class CopycatRenderContext {
    private final List<BakedQuad> destination = new ArrayList<>();

    public List<BakedQuad> destination() {
        return destination;
    }
}
