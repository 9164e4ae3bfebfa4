// Stand-in for Minecraft's RegistrationInfo (not the real class): only what the arcon mod uses.
package net.minecraft.core;

public record RegistrationInfo(java.util.Optional<String> knownPackInfo) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(java.util.Optional.empty());
}
