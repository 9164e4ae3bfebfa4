/*
 * Connected-texture behaviour for boron hull armor that chooses a shift entry per sprite and
 * decides which neighbours join. Thermal wear sprites use the entries from ArmorThermalSprites,
 * and other sprites use the main or second entry according to the variant.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

final class BoronArmorCTBehaviour extends ConnectedTextureBehaviour.Base {
    private final CTSpriteShiftEntry main;
    private final CTSpriteShiftEntry second;

    BoronArmorCTBehaviour(CTSpriteShiftEntry main, CTSpriteShiftEntry second) {
        this.main = main;
        this.second = second;
    }

    @Override
    public CTSpriteShiftEntry getShift(BlockState state, Direction face, TextureAtlasSprite sprite) {
        // Sprites under block/thermal/ resolve through the thermal table, which yields null for
        // names it never registered.
        if (sprite != null && sprite.contents().name().getPath().startsWith("block/thermal/"))
            return ArmorThermalSprites.get(sprite);
        // Variant 0 uses main and 1 uses second; any other variant gets no shift at all.
        return switch (state.getValue(HullArmorBlock.VARIANT)) {
            case 0 -> main;
            case 1 -> second;
            default -> null;
        };
    }

    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos, Direction face) {
        // A block joins only with the same block in the same variant.
        if (state.getBlock() != other.getBlock() || state.getValue(HullArmorBlock.VARIANT) != other.getValue(HullArmorBlock.VARIANT))
            return false;
        // For states with wear properties, scale and rust must also match, so plates in different
        // wear stages do not share connected edges.
        if (state.hasProperty(ThermalHullArmorBlock.SCALE) && (state.getValue(ThermalHullArmorBlock.SCALE) != other.getValue(ThermalHullArmorBlock.SCALE)
                || state.getValue(ThermalHullArmorBlock.RUST) != other.getValue(ThermalHullArmorBlock.RUST)))
            return false;
        // Remaining checks are left to the base behaviour.
        return super.connectsTo(state, other, reader, pos, otherPos, face);
    }
}
