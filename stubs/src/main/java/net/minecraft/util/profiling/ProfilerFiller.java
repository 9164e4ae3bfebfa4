// Stand-in for Minecraft's ProfilerFiller (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util.profiling;

/** Profiler sections; the stand-in records nothing. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};

    default void startTick() {}

    default void endTick() {}

    default void push(final String name) {}

    default void pop() {}

    default void popPush(final String name) {
        pop();
        push(name);
    }

    default void incrementCounter(final String name) {}
}
