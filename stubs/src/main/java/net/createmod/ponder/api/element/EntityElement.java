// Stand-in for Ponder's EntityElement (not the real interface): an entity shown in a scene.
package net.createmod.ponder.api.element;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

public interface EntityElement extends AnimatedSceneElement {
    Entity getEntity();

    default void ifPresent(Consumer<Entity> func) {
        Entity entity = getEntity();
        if (entity != null) func.accept(entity);
    }
}
