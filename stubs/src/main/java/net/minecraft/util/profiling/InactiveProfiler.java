// Stand-in for Minecraft's InactiveProfiler (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util.profiling;

public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {}
}
