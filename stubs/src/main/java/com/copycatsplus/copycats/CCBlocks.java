// Stand-in for Copycats+' CCBlocks (not the real class): only the blocks the mod names.
package com.copycatsplus.copycats;

import com.copycatsplus.copycats.content.copycat.layer.CopycatLayerBlock;
import com.tterrag.registrate.util.entry.BlockEntry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class CCBlocks {
    public static final BlockEntry<CopycatLayerBlock> COPYCAT_LAYER = new BlockEntry<>(
        ResourceLocation.fromNamespaceAndPath("copycats", "copycat_layer"),
        () -> new CopycatLayerBlock(BlockBehaviour.Properties.of()));

    private CCBlocks() {
    }
}
