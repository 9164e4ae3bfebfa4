// Stand-in for Create's CreateClient (not the real class): the client-side singletons the arcon mod uses.
package com.simibubi.create;

import com.simibubi.create.foundation.block.render.ModelSwapper;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsClient;

public class CreateClient {
    public static final ModelSwapper MODEL_SWAPPER = new ModelSwapper();
    public static final ValueSettingsClient VALUE_SETTINGS_HANDLER = new ValueSettingsClient();
}
