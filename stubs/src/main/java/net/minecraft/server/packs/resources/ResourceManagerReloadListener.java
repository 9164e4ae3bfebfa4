// Stand-in for Minecraft's ResourceManagerReloadListener (not the real class): only what the arcon mod uses.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
        ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        // Unlike Minecraft, this stub never pushes reloadProfiler sections around the call.
        return barrier.wait((Void) null).thenRunAsync(() -> onResourceManagerReload(manager), gameExecutor);
    }

    void onResourceManagerReload(ResourceManager manager);
}
