// Stand-in for Catnip's Iterate (not the real class): shared constant arrays.
package net.createmod.catnip.data;

import net.minecraft.core.Direction;

public class Iterate {
    public static final boolean[] trueAndFalse = { true, false };
    public static final boolean[] falseAndTrue = { false, true };
    public static final int[] zeroAndOne = { 0, 1 };
    public static final int[] positiveAndNegative = { 1, -1 };
    public static final Direction[] directions = Direction.values();
    public static final Direction[] horizontalDirections = { Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST };
    public static final Direction.Axis[] axes = Direction.Axis.values();
}
