// Stand-in for Ponder's WorldSectionElementImpl (not the real class): keeps its selection and the
// animated offset, rotation and centre of rotation; nothing is drawn.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.SelectionImpl;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElementImpl extends AnimatedSceneElementBase implements WorldSectionElement {
    private Selection section;
    private Vec3 centerOfRotation;
    private Vec3 prevAnimatedOffset = Vec3.ZERO, animatedOffset = Vec3.ZERO;
    private Vec3 prevAnimatedRotation = Vec3.ZERO, animatedRotation = Vec3.ZERO;
    private int redrawRequests;

    public WorldSectionElementImpl() {
        this(SelectionImpl.empty());
    }

    public WorldSectionElementImpl(Selection section) {
        this.section = section.copy();
        this.centerOfRotation = section.isEmpty() ? Vec3.ZERO : section.getCenter();
    }

    @Override
    public void mergeOnto(WorldSectionElement other) {
        other.add(section);
        section = SelectionImpl.empty();
        visible = false;
    }

    @Override
    public void set(Selection selection) { section = selection.copy(); }

    @Override
    public void add(Selection toAdd) { section = section.add(toAdd); }

    @Override
    public void erase(Selection toErase) { section = section.substract(toErase); }

    @Override
    public Selection getSection() { return section; }

    @Override
    public void setCenterOfRotation(Vec3 center) { centerOfRotation = center; }

    @Override
    public Vec3 getCenterOfRotation() { return centerOfRotation; }

    @Override
    public void setAnimatedRotation(Vec3 eulerAngles, boolean force) {
        animatedRotation = eulerAngles;
        if (force) prevAnimatedRotation = eulerAngles;
    }

    @Override
    public Vec3 getAnimatedRotation() { return animatedRotation; }

    @Override
    public void setAnimatedOffset(Vec3 offset, boolean force) {
        animatedOffset = offset;
        if (force) prevAnimatedOffset = offset;
    }

    @Override
    public Vec3 getAnimatedOffset() { return animatedOffset; }

    /**
     * Only counts calls, read back through redrawRequests; Ponder's element instead marks itself
     * to rebuild its render buffers.
     */
    @Override
    public void queueRedraw() { redrawRequests++; }

    public int redrawRequests() { return redrawRequests; }

    @Override
    public boolean isEmpty() { return section.isEmpty(); }
}
