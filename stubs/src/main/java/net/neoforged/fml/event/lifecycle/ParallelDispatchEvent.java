// Stand-in for FML's ParallelDispatchEvent (not the real class): enqueueWork runs the work at once.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.neoforged.fml.ModContainer;

public abstract class ParallelDispatchEvent extends ModLifecycleEvent {
    private final List<Throwable> workFailures = new ArrayList<>();

    protected ParallelDispatchEvent(ModContainer container) {
        super(container);
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        try {
            work.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            workFailures.add(e);
            return CompletableFuture.failedFuture(e);
        }
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        try {
            return CompletableFuture.completedFuture(work.get());
        } catch (RuntimeException e) {
            workFailures.add(e);
            return CompletableFuture.failedFuture(e);
        }
    }

    /** What the enqueued work threw (a loader reports these as loading errors). */
    public List<Throwable> getWorkFailures() {
        return Collections.unmodifiableList(workFailures);
    }
}
