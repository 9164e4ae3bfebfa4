/*
 * Holds a seat's target height in whole pixels, from 0 to MAX_HEIGHT_PIXELS, and animates a
 * rendered height toward it. The target is set through setHeightPixels, saved to NBT and sent to
 * clients with the block update. The static tick moves the rendered height, which the seat block
 * reads for its shapes and which renderers interpolate between ticks.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class StructuralSteelSeatBlockEntity extends BlockEntity {
    public static final int MAX_HEIGHT_PIXELS = 8;

    /**
     * Target height in pixels, always kept between 0 and MAX_HEIGHT_PIXELS.
     */
    private int heightPixels;
    /**
     * The rendered height of the tick before, kept so getRenderedHeight can blend between ticks.
     */
    private float previousRenderedHeight;
    private float renderedHeight;

    public StructuralSteelSeatBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, StructuralSteelSeatBlockEntity seat) {
        // Nothing is done once the rendered height has reached the target and the previous value
        // has caught up too.
        if (seat.renderedHeight == seat.heightPixels && seat.previousRenderedHeight == seat.renderedHeight) return;
        // Move the rendered height towards the target by at most two pixels per tick
        seat.previousRenderedHeight = seat.renderedHeight;
        // From 0 toward 8 this gives 2, 4, 6, 8 over four ticks; one more tick copies 8 into the
        // previous value, and the seat then stops updating.
        seat.renderedHeight = Mth.approach(seat.renderedHeight, seat.heightPixels, 2.0f);
    }

    public int getHeightPixels() { return heightPixels; }

    public static @Nullable StructuralSteelSeatBlockEntity get(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);

        return blockEntity instanceof StructuralSteelSeatBlockEntity seat ? seat : null;
    }

    public float getRenderedHeight(float partialTick) {
        // partialTick 0 gives the previous tick's height and 1 the current one; 0.5 between 4 and
        // 6 gives 5.
        return Mth.lerp(partialTick, previousRenderedHeight, renderedHeight);
    }

    public void setHeightPixels(int value) {
        // Out-of-range input is clamped, so 12 becomes 8 and -3 becomes 0; an unchanged value does
        // nothing.
        int clamped = Mth.clamp(value, 0, MAX_HEIGHT_PIXELS);
        if (clamped == heightPixels) return;

        heightPixels = clamped;

        // Marks the block entity dirty so the new height is saved with the chunk.
        setChanged();

        // A block update with UPDATE_CLIENTS has clients request the update packet, which carries
        // the new height to them.
        if (level != null)
            level.sendBlockUpdated(
                    worldPosition,
                    getBlockState(),
                    getBlockState(),
                    Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("HeightPixels", heightPixels);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int old = heightPixels;
        // Stored values outside the range are clamped on load just as on set.
        heightPixels = Mth.clamp(tag.getInt("HeightPixels"), 0, MAX_HEIGHT_PIXELS);
        // Clients animate towards the new height; otherwise the rendered height snaps to it
        if (level != null && level.isClientSide) {
            // On a client whose height changed, the previous value restarts from the current
            // rendered height so the tick animates from where it is drawn.
            if (old != heightPixels) previousRenderedHeight = renderedHeight;
        } else {
            // The server, or a block entity not yet in a level, jumps straight to the stored
            // height so no animation plays on load.
            renderedHeight = heightPixels;
            previousRenderedHeight = heightPixels;
        }
    }
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag includes HeightPixels, so a client's first load gets the target height.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients get the height through loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
