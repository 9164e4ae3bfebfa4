/*
 * The pack order: the mixin at the return of PackRepository.getSelectedPacks moves the mod's own
 * packs last, keeping the rest in order, so the mod's resources and data win overrides. This test
 * sits outside the mixin package: MixinConfigTest scans that package in the first class path root
 * holding it, which would be the test output once a test lived there.
 */
package com.lordavan.create_armored_constructs.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lordavan.create_armored_constructs.mixin.PackRepositoryMixin;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class PackRepositoryMixinTest {

    /** getSelectedPacks as the game runs it with the mixin applied: the handler sees its return value. */
    private static List<String> selectedWithMixin(PackRepository repository) throws ReflectiveOperationException {
        CallbackInfoReturnable<Collection<Pack>> callback = new CallbackInfoReturnable<>("getSelectedPacks", true, repository.getSelectedPacks());
        Method handler = PackRepositoryMixin.class.getDeclaredMethod("arcon$moveModPackToHighestPriority", CallbackInfoReturnable.class);
        handler.setAccessible(true);
        handler.invoke(new PackRepositoryMixin(), callback);
        return callback.getReturnValue().stream().map(Pack::getId).toList();
    }

    @Test
    void modPacksAreSelectedLast() throws ReflectiveOperationException {
        PackRepository repository = new PackRepository();
        List<String> ids = List.of("vanilla", "mod:arcon", "mod:create", "mod:arcon_compat", "file/arcon_textures.zip", "arcon", "fabric");
        ids.forEach(id -> repository.addPack(new Pack(id)));
        repository.setSelected(ids);
        assertEquals(List.of("vanilla", "mod:create", "file/arcon_textures.zip", "fabric", "mod:arcon", "mod:arcon_compat", "arcon"),
                selectedWithMixin(repository));

        // Without one of the mod's packs the selection stays as it is.
        repository.setSelected(List.of("mod:create", "file/arcon_textures.zip", "vanilla"));
        assertEquals(List.of("mod:create", "file/arcon_textures.zip", "vanilla"), selectedWithMixin(repository));
    }
}
