// Stand-in for Minecraft's SpriteTicker (not the real class).
package net.minecraft.client.renderer.texture;

public interface SpriteTicker extends AutoCloseable {
    void tickAndUpload(int x, int y);

    @Override
    void close();
}
