// Stand-in for Minecraft's PostChain (not the real class): keeps uniform values set on it and counts
// process calls; no post-processing passes run.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostChain implements AutoCloseable {
    private final String name;
    private final Map<String, Float> uniforms = new LinkedHashMap<>();
    private int processCount;
    private float lastPartialTick;

    public PostChain(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void setUniform(String name, float value) {
        uniforms.put(name, value);
    }

    /** The last value set for a uniform, or null (for tests). */
    public Float getUniformValue(String name) { return uniforms.get(name); }

    public void process(float partialTick) {
        processCount++;
        lastPartialTick = partialTick;
    }

    public int getProcessCount() { return processCount; }

    public void resize(int width, int height) {}

    @Override
    public void close() {}
}
