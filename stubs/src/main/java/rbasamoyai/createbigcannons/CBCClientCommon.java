// Stand-in for CBC's CBCClientCommon (not the real class): only the particle setting CBC's particles read.
package rbasamoyai.createbigcannons;

import net.minecraft.client.ParticleStatus;

public final class CBCClientCommon {
    private static ParticleStatus particleStatus = ParticleStatus.ALL;

    private CBCClientCommon() {
    }

    public static ParticleStatus getParticleStatus() {
        return particleStatus;
    }

    public static void setParticleStatus(ParticleStatus status) {
        particleStatus = status;
    }
}
