package com.lordavan.create_armored_constructs;

import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock;
import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlockEntity;
import com.lordavan.create_armored_constructs.config.ArconConfigs;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Reactive armor: when an explosion would damage a {@link Kontakt1PlatformBlock} that
 * has at least one active reactor slot, consume one slot to neutralize the detonation.
 *
 * <p>Implementation: on {@link ExplosionEvent.Detonate}, find the closest active Kontakt block
 * in the affected list, consume one slot, then drain the affected lists.
 */
@EventBusSubscriber(modid = "arcon")
public class KontaktExplosionHandler {

    private static double searchRadius() {
        return ArconConfigs.common().kontakt.explosionSearchRadius.get();
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.isClientSide) return;

        Vec3 center = event.getExplosion().center();
        BlockPos foundPos = null;
        BlockState foundState = null;
        double bestDistSq = searchRadius() * searchRadius();

        // Only consider blocks the explosion is actually going to damage.
        List<BlockPos> affected = event.getAffectedBlocks();
        for (BlockPos p : affected) {
            BlockState s = level.getBlockState(p);
            if (!(s.getBlock() instanceof Kontakt1PlatformBlock)) continue;
            if (!hasAnyActiveSlot(s)) continue;
            double d = p.distToCenterSqr(center);
            if (d < bestDistSq) {
                bestDistSq = d;
                foundPos = p.immutable();
                foundState = s;
            }
        }

        if (foundPos == null) return;

        consumeOneSlot(level, foundPos, foundState);
        // drain ALL affected blocks/entities, not just Kontakt
        event.getAffectedBlocks().clear();
        event.getAffectedEntities().clear();
    }

    private static boolean hasAnyActiveSlot(BlockState state) {
        for (int i = 0; i < 8; i++) {
            if (state.getValue(Kontakt1PlatformBlock.SLOTS[i])) return true;
        }
        return false;
    }

    private static void consumeOneSlot(Level level, BlockPos pos, BlockState state) {
        // Clear the first active slot in the blockstate and reset its color id in the block entity.
        for (int i = 0; i < 8; i++) {
            if (state.getValue(Kontakt1PlatformBlock.SLOTS[i])) {
                BlockState newState = state.setValue(Kontakt1PlatformBlock.SLOTS[i], false);
                level.setBlock(pos, newState, 3);
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof Kontakt1PlatformBlockEntity kontaktBe) {
                    kontaktBe.setSlotColorId(i, 0);
                    kontaktBe.setChanged();
                }
                level.playSound(null, pos, (SoundEvent) SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                        ArconConfigs.common().kontakt.detonateSoundVolume.get(),
                        ArconConfigs.common().kontakt.detonateSoundPitch.get());
                return;
            }
        }
    }
}
