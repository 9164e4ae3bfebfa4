// Stand-in for Minecraft's SectionOcclusionGraph (not the real class): only an invalidation flag.
package net.minecraft.client.renderer;

public class SectionOcclusionGraph {
    private boolean needsFullUpdate = true;

    public void invalidate() { needsFullUpdate = true; }

    public boolean consumeFrustumUpdate() {
        boolean was = needsFullUpdate;
        needsFullUpdate = false;
        return was;
    }

    public void waitAndReset(ViewArea viewArea) { needsFullUpdate = true; }
}
