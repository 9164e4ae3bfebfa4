// Stand-in for Create's ModelSwapper (not the real class): holds the custom block models.
package com.simibubi.create.foundation.block.render;

public class ModelSwapper {
    protected final CustomBlockModels customBlockModels = new CustomBlockModels();

    public CustomBlockModels getCustomBlockModels() {
        return customBlockModels;
    }
}
