// Stand-in for Ponder's EntityElementImpl (not the real class): holds the scene entity.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.element.EntityElement;
import net.minecraft.world.entity.Entity;

public class EntityElementImpl extends AnimatedSceneElementBase implements EntityElement {
    private final Entity entity;

    public EntityElementImpl(Entity entity) {
        this.entity = entity;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }
}
