// Stand-in for Create's CTModel (not the real class): a model wrapper carrying its connected
// texture behaviour; quads are passed through unchanged.
package com.simibubi.create.foundation.block.connected;

import com.simibubi.create.foundation.model.BakedModelWrapperWithData;

import net.minecraft.client.resources.model.BakedModel;

public class CTModel extends BakedModelWrapperWithData {
    private final ConnectedTextureBehaviour behaviour;

    public CTModel(BakedModel originalModel, ConnectedTextureBehaviour behaviour) {
        super(originalModel);
        this.behaviour = behaviour;
    }

    public ConnectedTextureBehaviour getBehaviour() {
        return behaviour;
    }

    public BakedModel getOriginalModel() {
        return originalModel;
    }
}
