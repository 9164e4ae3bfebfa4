// Stand-in for Catnip's Outline (not the real class): an outline with its drawing parameters;
// nothing is drawn.
package net.createmod.catnip.outliner;

public abstract class Outline {
    protected final OutlineParams params = new OutlineParams();

    public OutlineParams getParams() {
        return params;
    }

    public void tick() {
    }
}
