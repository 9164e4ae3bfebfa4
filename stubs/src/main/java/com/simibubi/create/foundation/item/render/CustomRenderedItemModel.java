// Stand-in for Create's CustomRenderedItemModel (not the real class): wraps an item's original model.
package com.simibubi.create.foundation.item.render;

import net.minecraft.client.resources.model.BakedModel;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

public class CustomRenderedItemModel extends BakedModelWrapper<BakedModel> {
    public CustomRenderedItemModel(BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    public boolean isCustomRenderer() {
        return true;
    }

    public BakedModel getOriginalModel() {
        return originalModel;
    }
}
