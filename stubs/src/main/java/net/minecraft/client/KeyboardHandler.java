// Stand-in for Minecraft's KeyboardHandler (not the real class): a plain in-memory clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) { this.clipboard = text == null ? "" : text; }
}
