// Stand-in for Minecraft's CommandBuildContext (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** The registries that command arguments may look things up in. */
public interface CommandBuildContext extends HolderLookup.Provider {
    static CommandBuildContext simple(final HolderLookup.Provider provider) {
        return new CommandBuildContext() {
            @Override public java.util.stream.Stream<net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<?>>> listRegistries() {
                return provider.listRegistries();
            }

            @Override public <T> java.util.Optional<HolderLookup.RegistryLookup<T>> lookup(
                    final net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
                return provider.lookup(key);
            }
        };
    }
}
