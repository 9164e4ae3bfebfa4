/*
 * After Sable's serializer finishes fully loading a sub-level, passes the resulting body's id to
 * the debris lifecycle manager of that level. The notice always reaches the manager on the server
 * thread. It runs directly if loading already happened there; otherwise it is queued on the
 * server's executor.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells the debris lifecycle manager, on the server thread, whenever Sable
 * fully loads a sub-level body, so a debris body can restore its cook-off tail.
 */
@Mixin(value = SubLevelSerializer.class, remap = false)
public abstract class SableCookoffLoadMixin {

    @Inject(method = "fullyLoad", at = @At("RETURN"), remap = false)
    private static void arcon$restoreCookoffTail(
            ServerLevel level,
            SubLevelData data,
            CallbackInfoReturnable<ServerSubLevel> cir) {
        ServerSubLevel body = cir.getReturnValue();
        // A null result means no body was produced, so there is nothing to report.
        if (body == null) {
            return;
        }
        // Only the level and the id are captured for a deferred task; the body object itself is
        // not held.
        UUID id = body.getUniqueId();
        if (level.getServer().isSameThread()) {
            DebrisLifecycleManager.get(level).bodyAvailable(level, id);
        } else {
            // The queued task looks up the manager when it runs, not when it is queued.
            level.getServer().execute(() ->
                    DebrisLifecycleManager.get(level).bodyAvailable(level, id));
        }
    }
}
