// Stand-in for Create's ItemApplicationRecipeParams (not the real class): processing params plus
// whether the held item is kept.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

public class ItemApplicationRecipeParams extends ProcessingRecipeParams {
    protected boolean keepHeldItem;

    public ItemApplicationRecipeParams() {
    }

    public boolean keepHeldItem() {
        return keepHeldItem;
    }

    public ItemApplicationRecipeParams withKeepHeldItem(boolean keep) {
        this.keepHeldItem = keep;
        return this;
    }
}
