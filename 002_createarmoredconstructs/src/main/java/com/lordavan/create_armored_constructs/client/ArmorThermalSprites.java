/*
 * Registers Create connected-texture shift entries for every thermal wear sprite and looks them up
 * by sprite name. init fills a static map once, and get returns the entry for a sprite, or null
 * when none was registered.
 */
package com.lordavan.create_armored_constructs.client;

import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

final class ArmorThermalSprites {
    private static final Map<ResourceLocation, CTSpriteShiftEntry> SHIFTS = new HashMap<>();

    static void init() {
        // Repeated calls return early once the map holds entries, so init can be called any number
        // of times.
        if (!SHIFTS.isEmpty())
            return;
        // 4 materials × 2 variants × 2 patterns × 2 kinds × 8 stages gives 256 entries; paths
        // follow the same form as ArmorThermalItemModels.particle, each paired with a "_connected"
        // sheet.
        for (String material : new String[] { "rolled", "nickel", "ceramic", "boron" }) {
            for (int variant = 0; variant < 2; variant++) {
                for (int pattern = 0; pattern < 2; pattern++) {
                    for (String kind : new String[] { "scaled", "rust" }) {
                        for (int stage = 1; stage <= 8; stage++) {
                            ResourceLocation main = ResourceLocation.fromNamespaceAndPath("arcon", "block/thermal/" + material + "_v" + variant + "_p" + pattern + "_" + kind + "_" + stage);
                            ResourceLocation connected = ResourceLocation.fromNamespaceAndPath("arcon", main.getPath() + "_connected");
                            SHIFTS.put(main, CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL, main, connected));
                        }
                    }
                }
            }
        }
    }

    static CTSpriteShiftEntry get(TextureAtlasSprite sprite) {
        // Keyed by the sprite's full resource location, so only sprites built from those exact
        // paths match.
        return SHIFTS.get(sprite.contents().name());
    }
}
