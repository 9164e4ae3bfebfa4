// Stand-in for CBC's CBCRegistryUtils (not the real class).
package rbasamoyai.createbigcannons.utils;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;

public final class CBCRegistryUtils {
    private CBCRegistryUtils() {
    }

    public static Registry<SoundEvent> getSoundEventRegistry() {
        return BuiltInRegistries.SOUND_EVENT;
    }
}
