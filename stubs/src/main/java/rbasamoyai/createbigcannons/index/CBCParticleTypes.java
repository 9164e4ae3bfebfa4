// Stand-in for CBC's CBCParticleTypes (not the real class): the particle types of CBC's particle options (no codecs).
package rbasamoyai.createbigcannons.index;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import rbasamoyai.createbigcannons.effects.particles.explosions.ShellBlastWaveEffectParticleData;
import rbasamoyai.createbigcannons.effects.particles.explosions.ShellExplosionCloudParticleData;
import rbasamoyai.createbigcannons.effects.particles.impacts.SparkBurstParticleData;
import rbasamoyai.createbigcannons.effects.particles.smoke.ShellExplosionSmokeParticleData;
import rbasamoyai.createbigcannons.effects.particles.smoke.TrailSmokeParticleData;

public final class CBCParticleTypes {
    public static final DataType<ShellBlastWaveEffectParticleData> SHELL_BLAST_WAVE = new DataType<>("shell_blast_wave");
    public static final DataType<ShellExplosionCloudParticleData> SHELL_EXPLOSION_CLOUD = new DataType<>("shell_explosion_cloud");
    public static final DataType<SparkBurstParticleData> SPARK_BURST = new DataType<>("spark_burst");
    public static final DataType<ShellExplosionSmokeParticleData> SHELL_EXPLOSION_SMOKE = new DataType<>("shell_explosion_smoke");
    public static final DataType<TrailSmokeParticleData> TRAIL_SMOKE = new DataType<>("trail_smoke");

    private CBCParticleTypes() {
    }

    /** A particle type without serialization (the options never travel over a network here). */
    public static class DataType<T extends ParticleOptions> extends ParticleType<T> {
        private final String name;

        public DataType(String name) {
            super(false);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Both codecs are null here, whereas Minecraft's particle types return codecs that read
         * and write their options, as for commands or packets.
         */
        @Override
        public MapCodec<T> codec() {
            return null;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            return null;
        }
    }
}
