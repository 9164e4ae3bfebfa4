// Stand-in for Minecraft's PreparableReloadListener (not the real class): with a helper that reloads at once.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
        ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    default String getName() { return getClass().getSimpleName(); }

    /** Stand-in helper: runs the listener's whole reload on the calling thread against the manager. */
    static void reloadNow(PreparableReloadListener listener, ResourceManager manager) {
        Executor direct = Runnable::run;
        listener.reload(CompletableFuture::completedFuture, manager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, direct, direct).join();
    }

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
