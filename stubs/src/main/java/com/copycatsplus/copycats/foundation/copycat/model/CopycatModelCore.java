// Stand-in for Copycats+' CopycatModelCore (not the real class): emits the quads of one copycat shape.
package com.copycatsplus.copycats.foundation.copycat.model;

import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import net.minecraft.world.level.block.state.BlockState;

public abstract class CopycatModelCore {
    /** Emits the quads for one part ({@code propertyName}) of {@code state} dressed as {@code material}; plain here. */
    public void emitCopycatQuads(String propertyName, BlockState state, CopycatRenderContext context, BlockState material) {
    }
}
