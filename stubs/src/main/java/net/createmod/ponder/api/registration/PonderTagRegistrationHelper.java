// Stand-in for Ponder's PonderTagRegistrationHelper (not the real interface): registers tags and
// puts components into them.
package net.createmod.ponder.api.registration;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public interface PonderTagRegistrationHelper<T> {
    <S> PonderTagRegistrationHelper<S> withKeyFunction(Function<S, T> keyGen);

    void registerTag(ResourceLocation tag);

    void addTagToComponent(T component, ResourceLocation tag);

    @SuppressWarnings("unchecked")
    void addToTag(ResourceLocation tag, T... components);
}
