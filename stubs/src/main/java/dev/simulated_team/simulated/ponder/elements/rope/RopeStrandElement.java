// Stand-in for Simulated's RopeStrandElement (not the real class): one rope segment shown in a ponder scene (keeps its ends and fade).
package dev.simulated_team.simulated.ponder.elements.rope;

import net.minecraft.world.phys.Vec3;

public class RopeStrandElement {
    private Vec3 from;
    private Vec3 to;
    private double length;
    private float fade;
    private float startFade;
    private float endFade = 1;

    public RopeStrandElement(Vec3 from, Vec3 to, double length, float fade) {
        this.from = from;
        this.to = to;
        this.length = length;
        this.fade = fade;
    }

    /** Moves the strand to new end points. */
    public void lerp(Vec3 from, Vec3 to, double length, float startFade, float endFade) {
        this.from = from;
        this.to = to;
        this.length = length;
        this.startFade = startFade;
        this.endFade = endFade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getFade() {
        return fade;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public double getLength() {
        return length;
    }
}
