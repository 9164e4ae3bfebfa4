// Stand-in for Minecraft's MouseHandler (not the real class): settable cursor position.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean grabbed;

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    public void setPos(double x, double y) { this.xpos = x; this.ypos = y; }
    public boolean isMouseGrabbed() { return grabbed; }
    public void grabMouse() { grabbed = true; }
    public void releaseMouse() { grabbed = false; }
}
