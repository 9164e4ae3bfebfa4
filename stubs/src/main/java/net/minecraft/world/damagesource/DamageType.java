// Stand-in for Minecraft's DamageType (not the real class): only what the arcon mod uses.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) { this(msgId, 0.1F); }
}
