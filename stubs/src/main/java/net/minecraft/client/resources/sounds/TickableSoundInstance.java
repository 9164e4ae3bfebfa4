// Stand-in for Minecraft's TickableSoundInstance (not the real class).
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
