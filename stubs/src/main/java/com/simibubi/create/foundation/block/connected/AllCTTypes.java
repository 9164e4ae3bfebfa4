// Stand-in for Create's AllCTTypes (not the real enum): the connected texture layouts.
package com.simibubi.create.foundation.block.connected;

import java.util.Locale;

import com.simibubi.create.Create;

import net.minecraft.resources.ResourceLocation;

/**
 * Only id and sheet size here; Create's layouts also compute texture indices.
 */
public enum AllCTTypes implements CTType {
    HORIZONTAL(2), HORIZONTAL_KRYPPERS(2), VERTICAL(2), OMNIDIRECTIONAL(8), CROSS(4), RECTANGLE(4), ROOF(4), ROOF_STAIR(4);

    private final ResourceLocation id;
    private final int sheetSize;

    AllCTTypes(int sheetSize) {
        this.id = Create.asResource(name().toLowerCase(Locale.ROOT));
        this.sheetSize = sheetSize;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public int getSheetSize() {
        return sheetSize;
    }
}
