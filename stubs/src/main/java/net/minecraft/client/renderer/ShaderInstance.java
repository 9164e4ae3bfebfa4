// Stand-in for Minecraft's ShaderInstance (not the real class): a named shader with a vertex format whose
// uniforms are created on first request and keep the values set on them; no GL program.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import org.jetbrains.annotations.Nullable;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniformMap = new LinkedHashMap<>();
    private final Map<String, Object> samplerMap = new LinkedHashMap<>();
    private boolean applied;
    @Nullable public final Uniform MODEL_VIEW_MATRIX;
    @Nullable public final Uniform PROJECTION_MATRIX;
    @Nullable public final Uniform COLOR_MODULATOR;
    @Nullable public final Uniform FOG_START;
    @Nullable public final Uniform FOG_END;
    @Nullable public final Uniform FOG_COLOR;
    @Nullable public final Uniform GAME_TIME;

    /**
     * Ignores the provider and reads no shader resource, unlike Minecraft, which loads and
     * compiles the program from resources.
     */
    public ShaderInstance(ResourceProvider resourceProvider, ResourceLocation shaderLocation, VertexFormat vertexFormat) throws IOException {
        this(shaderLocation.toString(), vertexFormat);
    }

    public ShaderInstance(ResourceProvider resourceProvider, String name, VertexFormat vertexFormat) throws IOException {
        this(name, vertexFormat);
    }

    /** Plain constructor for hosts and tests. */
    public ShaderInstance(String name, VertexFormat vertexFormat) {
        this.name = name;
        this.vertexFormat = vertexFormat;
        this.MODEL_VIEW_MATRIX = getUniform("ModelViewMat");
        this.PROJECTION_MATRIX = getUniform("ProjMat");
        this.COLOR_MODULATOR = getUniform("ColorModulator");
        this.FOG_START = getUniform("FogStart");
        this.FOG_END = getUniform("FogEnd");
        this.FOG_COLOR = getUniform("FogColor");
        this.GAME_TIME = getUniform("GameTime");
    }

    public String getName() { return name; }

    public VertexFormat getVertexFormat() { return vertexFormat; }

    /**
     * Makes and keeps a uniform for any name, so it never gives null, unlike Minecraft, which
     * gives null for a name the shader does not declare.
     */
    @Nullable
    public Uniform getUniform(String name) {
        return uniformMap.computeIfAbsent(name, Uniform::new);
    }

    public Uniform safeGetUniform(String name) {
        return getUniform(name);
    }

    public void setSampler(String name, Object textureId) {
        samplerMap.put(name, textureId);
    }

    @Nullable
    public Object getSampler(String name) { return samplerMap.get(name); }

    public void apply() {
        applied = true;
        uniformMap.values().forEach(Uniform::upload);
    }

    public void clear() {
        applied = false;
    }

    public boolean isApplied() { return applied; }

    public void setDefaultUniforms(VertexFormat.Mode mode, org.joml.Matrix4f modelView, org.joml.Matrix4f projection,
                                   com.mojang.blaze3d.platform.Window window) {
        if (MODEL_VIEW_MATRIX != null) MODEL_VIEW_MATRIX.set(modelView);
        if (PROJECTION_MATRIX != null) PROJECTION_MATRIX.set(projection);
    }

    @Override
    public void close() {
        uniformMap.clear();
    }
}
