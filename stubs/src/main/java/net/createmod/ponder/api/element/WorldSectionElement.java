// Stand-in for Ponder's WorldSectionElement (not the real interface): a part of the scene world
// that can be shown, moved and rotated.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.phys.Vec3;

public interface WorldSectionElement extends AnimatedSceneElement {
    void mergeOnto(WorldSectionElement other);

    void set(Selection selection);

    void add(Selection toAdd);

    void erase(Selection toErase);

    Selection getSection();

    void setCenterOfRotation(Vec3 center);

    Vec3 getCenterOfRotation();

    void setAnimatedRotation(Vec3 eulerAngles, boolean force);

    Vec3 getAnimatedRotation();

    void setAnimatedOffset(Vec3 offset, boolean force);

    Vec3 getAnimatedOffset();

    void queueRedraw();

    boolean isEmpty();
}
