/*
 * Takes and restores tires on Offroad wheel mounts when that mod is loaded. Each public method
 * checks ModList before touching Adapter, so WheelMountBlockEntity is never loaded without
 * Offroad. Unsupported block entities get ItemStack.EMPTY or no change.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

/** Optional Offroad entry point and direct adapter. */
public final class OffroadWheelCompat {
    private OffroadWheelCompat() {}
    public static boolean supported(BlockEntity blockEntity) {
        return ModList.get().isLoaded("offroad") && Adapter.supported(blockEntity);
    }
    public static ItemStack takeTire(BlockEntity blockEntity) {
        return supported(blockEntity) ? Adapter.take(blockEntity) : ItemStack.EMPTY;
    }
    public static void restoreTire(BlockEntity blockEntity, ItemStack tire) {
        if (supported(blockEntity)) Adapter.restore(blockEntity, tire);
    }

    /** Not initialized unless Offroad is loaded. */
    private static final class Adapter {
        static boolean supported(BlockEntity blockEntity) {
            return blockEntity instanceof WheelMountBlockEntity;
        }
        /**
         * Copies the held stack before clearing, so the returned tire does not depend on what
         * clearContent does to the held instance.
         */
        static ItemStack take(BlockEntity blockEntity) {
            WheelMountBlockEntity wheel = (WheelMountBlockEntity) blockEntity;
            ItemStack tire = wheel.getHeldItem().copy();
            wheel.clearContent();
            return tire;
        }

        /**
         * Writes straight into slot 0, overwriting whatever that slot holds.
         */
        static void restore(BlockEntity blockEntity, ItemStack tire) {
            ((WheelMountBlockEntity) blockEntity).getInventory().setItem(0, tire);
        }
    }
}
