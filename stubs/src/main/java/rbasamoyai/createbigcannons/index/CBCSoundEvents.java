// Stand-in for CBC's CBCSoundEvents (not the real class): only the sounds the mod plays.
package rbasamoyai.createbigcannons.index;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.CreateBigCannons;

public final class CBCSoundEvents {
    public static final SoundEntry SHELL_EXPLOSION = new SoundEntry(CreateBigCannons.resource("shell_explosion"));

    private CBCSoundEvents() {
    }

    /** A sound id with its event (taken from the sound registry when present, else created). */
    public static class SoundEntry {
        private final ResourceLocation id;
        private SoundEvent event;

        public SoundEntry(ResourceLocation id) {
            this.id = id;
        }

        public ResourceLocation getId() {
            return id;
        }

        public synchronized SoundEvent getMainEvent() {
            if (event == null) {
                SoundEvent registered = BuiltInRegistries.SOUND_EVENT.get(id);
                event = registered != null ? registered : SoundEvent.createVariableRangeEvent(id);
            }
            return event;
        }

        /** Plays the sound locally at a position (client-side levels make it heard). */
        public void playAt(Level level, double x, double y, double z, float volume, float pitch, boolean fade) {
            level.playLocalSound(x, y, z, getMainEvent(), SoundSource.BLOCKS, volume, pitch, fade);
        }
    }
}
