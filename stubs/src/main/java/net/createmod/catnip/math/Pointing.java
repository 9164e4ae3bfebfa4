// Stand-in for Catnip's Pointing (not the real class): the four screen directions.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public enum Pointing {
    UP(0, Direction.NORTH), LEFT(270, Direction.EAST), DOWN(180, Direction.SOUTH), RIGHT(90, Direction.WEST);

    private final int xRotation;
    private final Direction direction;

    Pointing(int xRotation, Direction direction) {
        this.xRotation = xRotation;
        this.direction = direction;
    }

    public int getXRotation() { return xRotation; }

    public Direction getCombinedDirection(Direction direction) {
        return this.direction;
    }
}
