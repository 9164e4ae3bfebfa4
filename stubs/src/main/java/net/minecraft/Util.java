// Stand-in for Minecraft's Util (not the real class): only what the arcon mod uses.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.concurrent.AbstractExecutorService;
import java.util.List;

public final class Util {
    public static final long NANOS_PER_MILLI = 1000000L;

    private Util() {}

    public static long getMillis() { return getNanos() / NANOS_PER_MILLI; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }

    public static <T> T make(Supplier<T> supplier) { return supplier.get(); }

    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return key -> cache.computeIfAbsent(key, function);
    }

    public static <T, U, R> BiFunction<T, U, R> memoize(BiFunction<T, U, R> function) {
        Map<List<Object>, R> cache = new ConcurrentHashMap<>();
        return (a, b) -> cache.computeIfAbsent(List.of(a, b), k -> function.apply(a, b));
    }

    public static String makeDescriptionId(String type, net.minecraft.resources.ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    private static final ExecutorService DIRECT = new AbstractExecutorService() {
        private volatile boolean shutdown;
        @Override public void shutdown() { shutdown = true; }
        @Override public List<Runnable> shutdownNow() { shutdown = true; return List.of(); }
        @Override public boolean isShutdown() { return shutdown; }
        @Override public boolean isTerminated() { return shutdown; }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        @Override public void execute(Runnable command) { command.run(); }
    };

    /** Runs the work at once on the calling thread (no worker threads in the test host). */
    public static ExecutorService backgroundExecutor() { return DIRECT; }
    /**
     * This and nonCriticalIoPool also run each task on the calling thread, whereas Minecraft hands
     * such work to separate pool threads.
     */
    public static ExecutorService ioPool() { return DIRECT; }
    public static Executor nonCriticalIoPool() { return DIRECT; }
}
