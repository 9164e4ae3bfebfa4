// Stand-in for CBC's QuickfiringBreechBlockEntity (not the real class): a breech that opens/closes over a few ticks
// and holds the loaded munition; also keeps a loading cooldown.
package rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;

public class QuickfiringBreechBlockEntity extends BigCannonBlockEntity {
    /** Ticks the breech takes to open or close fully. */
    public static final int OPEN_TICKS = 2;

    /** 0 = closed, OPEN_TICKS = open. */
    private int openProgress;
    /** 1 opening, -1 closing, 0 still. */
    private int openDirection;
    private int loadingCooldown;

    public QuickfiringBreechBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        tickAnimation();
    }

    /** Counts the loading cooldown down and moves an opening or closing breech; a mounted cannon calls it each tick. */
    public void tickAnimation() {
        if (loadingCooldown > 0) loadingCooldown--;
        if (openDirection != 0) {
            openProgress = Mth.clamp(openProgress + openDirection, 0, OPEN_TICKS);
            if (openProgress == 0 || openProgress == OPEN_TICKS) openDirection = 0;
            setChanged();
        }
    }

    /** Starts opening a closed (or closing) breech, or closing an open (or opening) one. */
    public void toggleOpening() {
        boolean openingOrOpen = openDirection > 0 || (openDirection == 0 && openProgress > 0);
        openDirection = openingOrOpen ? -1 : 1;
        setChanged();
    }

    public int getOpenProgress() {
        return openProgress;
    }

    /** Open fraction (0 closed .. 1 open), interpolated within the tick. */
    public float getOpenProgress(float partialTicks) {
        float next = Mth.clamp(openProgress + openDirection, 0, OPEN_TICKS);
        return Mth.lerp(partialTicks, openProgress, next) / OPEN_TICKS;
    }

    public int getOpenDirection() {
        return openDirection;
    }

    public boolean isOpen() {
        return openProgress == OPEN_TICKS && openDirection == 0;
    }

    public boolean isClosed() {
        return openProgress == 0 && openDirection == 0;
    }

    public int getLoadingCooldown() {
        return loadingCooldown;
    }

    public void setLoadingCooldown(int cooldown) {
        this.loadingCooldown = Math.max(0, cooldown);
        setChanged();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("OpenProgress", openProgress);
        tag.putInt("OpenDirection", openDirection);
        tag.putInt("LoadingCooldown", loadingCooldown);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        openProgress = Mth.clamp(tag.getInt("OpenProgress"), 0, OPEN_TICKS);
        openDirection = Mth.clamp(tag.getInt("OpenDirection"), -1, 1);
        loadingCooldown = Math.max(0, tag.getInt("LoadingCooldown"));
    }
}
