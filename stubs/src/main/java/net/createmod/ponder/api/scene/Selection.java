// Stand-in for Ponder's Selection (not the real interface): a set of block positions in a scene.
package net.createmod.ponder.api.scene;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface Selection extends Iterable<BlockPos>, Predicate<BlockPos> {
    Selection add(Selection other);

    Selection substract(Selection other);

    Selection copy();

    Vec3 getCenter();

    boolean isEmpty();
}
