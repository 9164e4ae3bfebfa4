// Stand-in for Create's AllSoundEvents (not the real class): the sound entries the arcon mod and
// the stand-ins use; each registers its SoundEvent the first time it is needed.
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Each of the five entries wraps one SoundEvent, reused from the registry or created and
 * registered on first use, and is always played in the BLOCKS source, whereas Create's entries may
 * layer several sounds and carry their own category.
 */
public class AllSoundEvents {
    public static final SoundEntry WRENCH_ROTATE = new SoundEntry("wrench_rotate");
    public static final SoundEntry WRENCH_REMOVE = new SoundEntry("wrench_remove");
    public static final SoundEntry CONTROLLER_CLICK = new SoundEntry("controller_click");
    public static final SoundEntry CONFIRM = new SoundEntry("confirm");
    public static final SoundEntry DENY = new SoundEntry("deny");

    public static class SoundEntry {
        private final ResourceLocation id;
        private SoundEvent event;

        public SoundEntry(String name) {
            this.id = ResourceLocation.fromNamespaceAndPath("create", name);
        }

        public ResourceLocation getId() {
            return id;
        }

        public synchronized SoundEvent getMainEvent() {
            if (event == null) {
                SoundEvent existing = BuiltInRegistries.SOUND_EVENT.containsKey(id) ? BuiltInRegistries.SOUND_EVENT.get(id) : null;
                if (existing != null) {
                    event = existing;
                } else {
                    event = SoundEvent.createVariableRangeEvent(id);
                    if (BuiltInRegistries.SOUND_EVENT instanceof MappedRegistry<SoundEvent> mapped)
                        mapped.register(ResourceKey.create(BuiltInRegistries.SOUND_EVENT.key(), id), event);
                }
            }
            return event;
        }

        public void playOnServer(Level world, Vec3i pos) {
            playOnServer(world, pos, 1, 1);
        }

        public void playOnServer(Level world, Vec3i pos, float volume, float pitch) {
            play(world, null, pos, volume, pitch);
        }

        public void play(Level world, Player entity, Vec3i pos) {
            play(world, entity, pos, 1, 1);
        }

        public void play(Level world, Player entity, Vec3i pos, float volume, float pitch) {
            play(world, entity, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, volume, pitch);
        }

        public void play(Level world, Player entity, double x, double y, double z, float volume, float pitch) {
            world.playSound(entity, x, y, z, getMainEvent(), SoundSource.BLOCKS, volume, pitch);
        }

        public void playAt(Level world, Vec3i pos, float volume, float pitch, boolean fade) {
            playAt(world, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, volume, pitch, fade);
        }

        public void playAt(Level world, Vec3 pos, float volume, float pitch, boolean fade) {
            playAt(world, pos.x, pos.y, pos.z, volume, pitch, fade);
        }

        public void playAt(Level world, double x, double y, double z, float volume, float pitch, boolean fade) {
            world.playLocalSound(x, y, z, getMainEvent(), SoundSource.BLOCKS, volume, pitch, fade);
        }
    }
}
