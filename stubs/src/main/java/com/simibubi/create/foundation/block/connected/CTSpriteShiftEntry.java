// Stand-in for Create's CTSpriteShiftEntry (not the real class): a sprite shift with its CT layout.
package com.simibubi.create.foundation.block.connected;

public class CTSpriteShiftEntry extends SpriteShiftEntry {
    protected final CTType type;

    public CTSpriteShiftEntry(CTType type) {
        this.type = type;
    }

    public CTType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "CTSpriteShiftEntry[" + type.getId() + ": " + originalTextureLocation + " -> " + targetTextureLocation + "]";
    }
}
