// Stand-in for Minecraft's EntityCollisionContext (not the real class): only what the arcon mod uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

public class EntityCollisionContext implements CollisionContext {
    protected static final CollisionContext EMPTY = new EntityCollisionContext(null);
    private final Entity entity;

    public EntityCollisionContext(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
    @Override public boolean isDescending() { return entity != null && entity.isDescending(); }
    @Override public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
        return entity != null && !shape.isEmpty() && entity.getY() > pos.getY() + shape.max(net.minecraft.core.Direction.Axis.Y) - 1.0E-5;
    }
    /**
     * Always false in this stub, unlike Minecraft, which tests the entity's held item.
     */
    @Override public boolean isHoldingItem(Item item) { return false; }
}
