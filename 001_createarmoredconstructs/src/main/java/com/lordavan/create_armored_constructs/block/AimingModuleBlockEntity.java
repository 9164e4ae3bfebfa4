/*
 * Holds the server-synced state of an aiming module: six button binds, a crosshair pattern, a
 * paired camera position, a linked generator position and a powered flag, plus three client-side
 * press animations that are never saved. Each setter of synced state marks the entity changed and,
 * on the server, calls sendBlockUpdated so clients get a copy from getUpdateTag, which reuses
 * saveAdditional. loadAdditional reads back the same keys, so key names in both methods must stay
 * in step.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AimingModuleBlockEntity extends BlockEntity implements IPowerableBlockEntity {

    /**
     * Position of the linked generator, null when unlinked, persisted under ConnectedGenerator as
     * a packed long.
     */
    @Nullable
    private BlockPos connectedGenerator;
    private boolean isPowered = false;

    /**
     * Press value starting at 0 and moved only by clientTick chasing button3Target, so it stays
     * between 0 and 1 and is neither saved nor synced.
     */
    private final LerpedFloat button3Press = LerpedFloat.linear().startWithValue(0.0);
    private boolean button3Target = false;

    private final LerpedFloat button4Press = LerpedFloat.linear().startWithValue(0.0);
    private boolean button4Target = false;

    private final LerpedFloat button5Press = LerpedFloat.linear().startWithValue(0.0);
    private boolean button5Target = false;

    /** Slot-id → InputConstants key name; {@link AimingBinds#UNBOUND} means unbound. */
    private final Map<String, String> binds = new LinkedHashMap<>(AimingBinds.defaults());

    /** Active crosshair overlay pattern. */
    private CrosshairPattern crosshairPattern = CrosshairPattern.defaultPattern();

    /**
     * Position of the paired camera, null when none; written only when set and reset to null on
     * load when the tag lacks it.
     */
    @Nullable
    private BlockPos pairedCamera;

    private static final String NBT_BINDS = "Binds";
    private static final String NBT_PATTERN = "CrosshairPattern";
    private static final String NBT_PAIRED_CAMERA = "PairedCamera";

    public AimingModuleBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) CreateArmoredConstructs.AIMING_MODULE_BE.get(), pos, state);
    }

    public CrosshairPattern getCrosshairPattern() { return crosshairPattern; }

    @Nullable
    public BlockPos getPairedCamera() {
        return pairedCamera;
    }

    public void setPairedCamera(@Nullable BlockPos pos) {
        this.pairedCamera = pos == null ? null : pos.immutable();
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
    }

    public void setCrosshairPattern(CrosshairPattern pattern) {
        if (pattern == null) pattern = CrosshairPattern.defaultPattern();
        // An identity check is enough for enum constants; an unchanged pattern skips the save mark
        // and client resend, and a null argument has already become WHITE.
        if (this.crosshairPattern == pattern) return;
        this.crosshairPattern = pattern;
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
    }

    /**
     * Read-only view of the live map, so callers see later changes but must go through setBinds to
     * write.
     */
    public Map<String, String> getBinds() { return Collections.unmodifiableMap(binds); }

    public String getBind(String id) {
        // Ids outside the six known slots give the unbound sentinel rather than null.
        return binds.getOrDefault(id, AimingBinds.UNBOUND);
    }

    /**
     * Rewrites all six slots at once: ids missing from incoming, or mapped to null or an empty
     * string, become unbound, and other keys are ignored, so the map keeps exactly the six slots
     * in display order. Example: passing only button_03 to key.keyboard.f leaves the other five
     * unbound, not at their old values.
     */
    public void setBinds(Map<String, String> incoming) {
        for (String id : AimingBinds.IDS) {
            String v = incoming.get(id);
            if (v == null || v.isEmpty()) v = AimingBinds.UNBOUND;
            binds.put(id, v);
        }
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag b = new CompoundTag();
        for (Map.Entry<String, String> e : binds.entrySet()) b.putString(e.getKey(), e.getValue());
        tag.put(NBT_BINDS, b);
        tag.putString(NBT_PATTERN, crosshairPattern.id());
        if (pairedCamera != null) tag.putLong(NBT_PAIRED_CAMERA, pairedCamera.asLong());
        if (connectedGenerator != null) tag.putLong("ConnectedGenerator", connectedGenerator.asLong());
        tag.putBoolean("IsPowered", isPowered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Merges into the current map: a slot without a stored string keeps its present value, its
        // default on a freshly built entity, and stored strings are taken as they are.
        if (tag.contains(NBT_BINDS, Tag.TAG_COMPOUND)) {
            CompoundTag b = tag.getCompound(NBT_BINDS);
            for (String id : AimingBinds.IDS) {
                if (b.contains(id, Tag.TAG_STRING)) binds.put(id, b.getString(id));
            }
        }
        if (tag.contains(NBT_PATTERN, Tag.TAG_STRING)) {
            // Unknown ids fall back to WHITE through fromId.
            crosshairPattern = CrosshairPattern.fromId(tag.getString(NBT_PATTERN));
        }
        if (tag.contains(NBT_PAIRED_CAMERA, Tag.TAG_LONG)) {
            pairedCamera = BlockPos.of(tag.getLong(NBT_PAIRED_CAMERA));
        } else {
            // Cleared explicitly so a tag without the key removes a stale pairing instead of
            // keeping the old value.
            pairedCamera = null;
        }
        if (tag.contains("ConnectedGenerator", Tag.TAG_LONG)) {
            connectedGenerator = BlockPos.of(tag.getLong("ConnectedGenerator"));
        } else {
            connectedGenerator = null;
        }
        isPowered = tag.getBoolean("IsPowered");
    }

    @Override
    @Nullable
    public BlockPos getConnectedGenerator() {
        return connectedGenerator;
    }

    @Override
    public void setConnectedGenerator(@Nullable BlockPos pos) {
        this.connectedGenerator = pos == null ? null : pos.immutable();
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
    }

    @Override
    public boolean isPowered() {
        return isPowered;
    }

    @Override
    public void setPowered(boolean powered) {
        // Only a real change marks the entity dirty and resyncs, so repeating the same value costs
        // nothing.
        if (this.isPowered != powered) {
            this.isPowered = powered;
            setChanged();
            if (level != null && !level.isClientSide)
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public int getPowerConsumption() {
        // Constant draw of 128 reported through the powerable interface.
        return 128;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reuses the full save so clients receive the binds, pattern, camera, generator and
        // powered flag, not just the base data.
        saveAdditional(tag, registries);
        return tag;
    }

    public LerpedFloat getButton3Press() {
        return button3Press;
    }

    /**
     * Only records the target; the press value moves toward it when clientTick next runs.
     */
    public void setButton3Pressed(boolean pressed) {
        this.button3Target = pressed;
    }

    public LerpedFloat getButton4Press() {
        return button4Press;
    }

    public void setButton4Pressed(boolean pressed) {
        this.button4Target = pressed;
    }

    public LerpedFloat getButton5Press() {
        return button5Press;
    }

    public void setButton5Pressed(boolean pressed) {
        this.button5Target = pressed;
    }

    /**
     * True only when one of the six neighbours is the registered thermal vision module block, its
     * block entity is a ThermalVisionModuleBlockEntity and that entity is powered; other
     * neighbours are skipped and the scan goes on. False while the entity has no level.
     */
    public boolean hasAdjacentThermalModule() {
        if (level == null)
            return false;

        for (Direction dir : Direction.values()) {
            BlockPos adjacentPos = getBlockPos().relative(dir);
            BlockState adjacentState = level.getBlockState(adjacentPos);

            if (adjacentState.is((Block) CreateArmoredConstructs.THERMAL_VISION_MODULE.get())) {
                BlockEntity be = level.getBlockEntity(adjacentPos);
                if (be instanceof ThermalVisionModuleBlockEntity thermal)
                    if (thermal.isPowered())
                        return true;
            }
        }
        return false;
    }

    /**
     * For each of the three buttons, chases 1.0 while its target flag is set or 0.0 when cleared,
     * exponentially at speed 0.4, then advances one step; the buttons animate independently.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, AimingModuleBlockEntity be) {
        double target = be.button3Target ? 1.0 : 0.0;
        be.button3Press.chase(target, 0.4, LerpedFloat.Chaser.EXP);
        be.button3Press.tickChaser();

        double target4 = be.button4Target ? 1.0 : 0.0;
        be.button4Press.chase(target4, 0.4, LerpedFloat.Chaser.EXP);
        be.button4Press.tickChaser();

        double target5 = be.button5Target ? 1.0 : 0.0;
        be.button5Press.chase(target5, 0.4, LerpedFloat.Chaser.EXP);
        be.button5Press.tickChaser();
    }
}
