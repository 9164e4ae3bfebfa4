package com.lordavan.create_armored_constructs.mixin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reorders pack selection priority so Arcon assets always win conflicts.
 *
 * Last entry in {@link PackRepository#getSelectedPacks()} has highest priority.
 * This mixin moves any Arcon pack (id {@code mod:arcon}, {@code arcon}, or a
 * {@code mod:} id containing {@code arcon}) to the end, so Arcon assets override
 * other packs that share paths.
 *
 * It's a no-op if Arcon isn't in the selected list.
 */
@Mixin(PackRepository.class)
public class PackRepositoryMixin {

    @Inject(method = "getSelectedPacks", at = @At("RETURN"), cancellable = true)
    private void arcon$moveModPackToHighestPriority(CallbackInfoReturnable<Collection<Pack>> cir) {
        Collection<Pack> original = cir.getReturnValue();
        if (original == null || original.isEmpty()) return;

        boolean hasArcon = false;
        for (Pack p : original) {
            String id = p.getId();
            if (id.equals("mod:arcon") || id.equals("arcon") || id.startsWith("mod:") && id.contains("arcon")) {
                hasArcon = true;
                break;
            }
        }
        if (!hasArcon) return;

        // Stable partition: non-Arcon packs first (preserving order), Arcon packs last.
        List<Pack> reordered = new ArrayList<>();
        List<Pack> arconPacks = new ArrayList<>();
        for (Pack p : original) {
            String id = p.getId();
            if (id.equals("mod:arcon") || id.equals("arcon") || (id.startsWith("mod:") && id.contains("arcon"))) {
                arconPacks.add(p);
            } else {
                reordered.add(p);
            }
        }
        reordered.addAll(arconPacks);
        cir.setReturnValue(reordered);
    }
}
