// Stand-in for Minecraft's Containers (not the real class): drops item stacks as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    public static void dropContents(Level level, Entity entity, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, entity.getX(), entity.getY(), entity.getZ(), container.getItem(i));
        }
    }

    public static void dropContents(Level level, BlockPos pos, Iterable<ItemStack> stacks) {
        for (ItemStack stack : stacks) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
    }

    /** Splits the stack into item entities of random size and adds them to the level; the stack ends empty. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        double width = 0.25;
        double inner = 1.0 - width;
        double half = width / 2.0;
        // Minecraft takes these numbers from the level's own random. Here, positions, split sizes
        // and speeds come from a new java.util.Random on every call, so drops do not follow the
        // level's seed.
        java.util.Random random = new java.util.Random();
        double px = Math.floor(x) + random.nextDouble() * inner + half;
        double py = Math.floor(y) + random.nextDouble() * inner;
        double pz = Math.floor(z) + random.nextDouble() * inner + half;
        while (!stack.isEmpty()) {
            ItemStack part = stack.split(random.nextInt(21) + 10);
            ItemEntity entity = new ItemEntity(level, px, py, pz, part,
                    random.nextGaussian() * 0.05, random.nextGaussian() * 0.05 + 0.2, random.nextGaussian() * 0.05);
            level.addFreshEntity(entity);
        }
    }
}
