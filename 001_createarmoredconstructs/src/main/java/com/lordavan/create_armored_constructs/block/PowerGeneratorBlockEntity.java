/*
 * Runs a server-side power hub on a Create kinetic block entity. It holds the positions of linked
 * consumers, turns its shaft speed into available SU, drops links that are out of range or no
 * longer powerable, and then powers either every active consumer or none. Links added or removed
 * and a periodic tick all lead to updatePowerDistribution. That method sets the consumers' powered
 * flags, which calculateStressApplied then reads to report shaft load to the network. The links
 * and the overload flag are saved as NBT.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PowerGeneratorBlockEntity extends KineticBlockEntity {

    /**
     * Entries are stored immutable and without duplicates by addConnectedBlock. Their order is
     * kept through save and load.
     */
    private final List<BlockPos> connectedBlocks = new ArrayList<>();
    /**
     * While true, calculateStressApplied reports zero load.
     */
    private boolean isOverloaded = false;
    /**
     * Holds the last stress value sent, so the network is updated only when the value changes.
     */
    private float lastCalculatedStress = 0.0f;

    public PowerGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.POWER_GENERATOR_BE.get(), pos, state);
    }

    public void addConnectedBlock(BlockPos pos) {
        if (pos == null) return;
        // The position is copied to an immutable form, so a mutable caller position cannot change
        // a stored entry later.
        BlockPos immutablePos = pos.immutable();
        if (!connectedBlocks.contains(immutablePos)) {
            connectedBlocks.add(immutablePos);
            setChanged();
            updatePowerDistribution();
        }
    }

    public void removeConnectedBlock(BlockPos pos) {
        if (pos == null) return;
        if (connectedBlocks.remove(pos)) {
            setChanged();
            updatePowerDistribution();
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level != null && !level.isClientSide) {
            int updateInterval = ArconConfigs.common().power.updateIntervalTicks.get();
            // An interval of zero or less turns off periodic updates. With an interval of 20, an
            // update runs on every game tick that is a multiple of 20.
            if (updateInterval > 0 && level.getGameTime() % updateInterval == 0) {
                updatePowerDistribution();
            }
        }
    }

    /**
     * Диспетчер распределения энергии.
     * Автоматически режет связи подключенных устройств, если дистанция до них превысит
     * установленный в конфиге лимит.
     */
    public void updatePowerDistribution() {
        if (level == null || level.isClientSide) return;

        // Rotation direction is ignored; only the magnitude counts.
        float speed = Math.abs(getSpeed());
        float minSpeed = ArconConfigs.common().power.minSpeedForOutput.get();
        float maxSpeed = ArconConfigs.common().power.maxSpeed.get();
        float speedToSu = ArconConfigs.common().power.speedToSuFactor.get();
        float maxSu = ArconConfigs.common().power.maxStressOutput.get();

        // Speed above the configured maximum counts as the maximum for output. Speed below the
        // minimum yields no output at all. For example, with min 16, speed 64, factor 8 and a high
        // enough cap, the output is (64 - 16) * 8 = 384 SU.
        float clampedSpeed = Math.min(speed, maxSpeed);

        // Рассчитываем выходную мощность (SU)
        float availableSU = speed < minSpeed ? 0.0f : Math.min(maxSu, Math.max(0.0f, (clampedSpeed - minSpeed) * speedToSu));

        int totalConsumption = 0;
        List<IPowerableBlockEntity> activeConsumers = new ArrayList<>();
        List<BlockPos> toRemove = new ArrayList<>();

        for (BlockPos consumerPos : connectedBlocks) {
            // Unloaded consumers stay in the list but are neither counted nor unlinked.
            if (!level.isLoaded(consumerPos)) continue;

            BlockEntity be = level.getBlockEntity(consumerPos);
            if (be instanceof IPowerableBlockEntity powerable) {

                // Вычисляем реальную физическую дистанцию в мировых координатах
                double maxDistance = ArconConfigs.common().power.maxTransmissionDistance.get();
                Vec3 genWorldPos = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(worldPosition));
                Vec3 consumerWorldPos = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(consumerPos));
                double distance = genWorldPos.distanceTo(consumerWorldPos);

                // Если подключенный блок вышел за границу дальности (лимит из ArconConfigs) — режем связь
                if (distance > maxDistance) {
                    // An out-of-range consumer loses both its back-link and its power before the
                    // link is dropped.
                    powerable.setConnectedGenerator(null);
                    powerable.setPowered(false);
                    toRemove.add(consumerPos);
                    continue;
                }

                totalConsumption += powerable.getPowerConsumption();
                activeConsumers.add(powerable);
            } else {
                // A loaded position whose block entity is not powerable is dropped without
                // notifying anything.
                toRemove.add(consumerPos);
            }
        }

        // Removal waits until after the loop so the list is not changed while it is being
        // iterated.
        if (!toRemove.isEmpty()) {
            connectedBlocks.removeAll(toRemove);
            setChanged();
        }

        // Распределение пропускной способности и проверка перегрузки
        if (availableSU == 0.0f) {
            isOverloaded = false;
            for (IPowerableBlockEntity consumer : activeConsumers) {
                consumer.setPowered(false);
            }
        } else if (totalConsumption > availableSU) {
            // ПЕРЕГРУЗКА
            isOverloaded = true;
            for (IPowerableBlockEntity consumer : activeConsumers) {
                consumer.setPowered(false);
            }
        } else {
            // УСПЕХ
            isOverloaded = false;
            for (IPowerableBlockEntity consumer : activeConsumers) {
                // The back-link is written again on each successful pass, so a consumer always
                // points at this generator.
                consumer.setConnectedGenerator(worldPosition);
                consumer.setPowered(true);
            }
        }

        // Сообщаем Create об изменении нагрузки
        float currentStress = calculateStressApplied();
        if (currentStress != lastCalculatedStress) {
            lastCalculatedStress = currentStress;
            if (hasNetwork()) {
                getOrCreateNetwork().updateStressFor(this, currentStress);
                getOrCreateNetwork().updateStress();
            }
        }
    }

    @Override
    public float calculateStressApplied() {
        // An overloaded generator puts no load on the shaft.
        if (level == null || isOverloaded) return 0.0f;

        float minSpeed = ArconConfigs.common().power.minSpeedForOutput.get();
        float speed = Math.abs(getSpeed());

        if (speed < minSpeed) return 0.0f;

        int totalActiveConsumption = 0;
        for (BlockPos consumerPos : connectedBlocks) {
            if (!level.isLoaded(consumerPos)) continue;
            BlockEntity be = level.getBlockEntity(consumerPos);
            if (be instanceof IPowerableBlockEntity powerable && powerable.isPowered()) {
                totalActiveConsumption += powerable.getPowerConsumption();
            }
        }

        // Актуальная нагрузка на вал = Потребление в SU / Текущие RPM
        return totalActiveConsumption / speed;
    }

    @Override
    public void invalidate() {
        // Only loaded consumers are unpowered and unlinked. Unloaded ones keep their back-link.
        if (level != null && !level.isClientSide) {
            for (BlockPos consumerPos : connectedBlocks) {
                if (level.isLoaded(consumerPos)) {
                    BlockEntity be = level.getBlockEntity(consumerPos);
                    if (be instanceof IPowerableBlockEntity powerable) {
                        powerable.setConnectedGenerator(null);
                        powerable.setPowered(false);
                    }
                }
            }
        }
        super.invalidate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Each position is packed into one long, in list order.
        long[] arr = new long[connectedBlocks.size()];
        for (int i = 0; i < connectedBlocks.size(); i++) {
            arr[i] = connectedBlocks.get(i).asLong();
        }
        tag.put("ConnectedBlocks", new LongArrayTag(arr));
        tag.putBoolean("IsOverloaded", isOverloaded);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // The list is cleared first so a repeated read does not add entries twice. If the tag is
        // missing, the list stays empty.
        connectedBlocks.clear();
        if (tag.contains("ConnectedBlocks", Tag.TAG_LONG_ARRAY)) {
            for (long packed : tag.getLongArray("ConnectedBlocks")) {
                connectedBlocks.add(BlockPos.of(packed));
            }
        }
        // lastCalculatedStress is not saved and starts at zero, so the first update after loading
        // reports any non-zero load.
        this.isOverloaded = tag.getBoolean("IsOverloaded");
    }
}
