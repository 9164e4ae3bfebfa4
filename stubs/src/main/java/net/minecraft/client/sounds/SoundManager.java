// Stand-in for Minecraft's SoundManager (not the real class): records what is played, keeps the active
// sounds, ticks tickable ones and drops stopped ones; nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import org.jetbrains.annotations.Nullable;

public class SoundManager {
    private final List<SoundInstance> played = Collections.synchronizedList(new ArrayList<>());
    private final Set<SoundInstance> active = Collections.synchronizedSet(new LinkedHashSet<>());

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        played.add(sound);
        active.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        play(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public void stop() {
        active.clear();
    }

    public void stop(@Nullable ResourceLocation location, @Nullable SoundSource source) {
        active.removeIf(s -> (location == null || location.equals(s.getLocation())) && (source == null || source == s.getSource()));
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Ticks the active tickable sounds and forgets finished ones (looping sounds stay until stopped). */
    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : new ArrayList<>(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) active.remove(sound);
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
    }

    /** Every sound passed to play, in order (for tests). */
    public List<SoundInstance> getPlayed() {
        return new ArrayList<>(played);
    }

    public List<SoundInstance> getActive() {
        return new ArrayList<>(active);
    }

    public void clearPlayed() {
        played.clear();
    }
}
