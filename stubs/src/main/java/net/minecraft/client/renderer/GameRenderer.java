// Stand-in for Minecraft's GameRenderer (not the real class): holds the main camera, light texture, blur
// chain and render distance; the core shader getters hand out plain named ShaderInstances.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.jetbrains.annotations.Nullable;

public class GameRenderer implements AutoCloseable {
    private static final Map<String, ShaderInstance> SHADERS = new ConcurrentHashMap<>();

    final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    @Nullable
    private PostChain blurEffect = new PostChain("blur");
    private float renderDistance = 192.0F;
    private float darkenWorldAmount;
    private float fov = 70.0F;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() { return minecraft; }
    public Camera getMainCamera() { return mainCamera; }
    public LightTexture lightTexture() { return lightTexture; }
    public float getRenderDistance() { return renderDistance; }
    public float getDepthFar() { return renderDistance * 4.0F; }
    public void setRenderDistance(float renderDistance) { this.renderDistance = renderDistance; }
    /**
     * partialTick is ignored here; vanilla interpolates between the previous and current darken
     * amounts.
     */
    public float getDarkenWorldAmount(float partialTick) { return darkenWorldAmount; }
    public void setDarkenWorldAmount(float amount) { this.darkenWorldAmount = amount; }
    /**
     * Always null here, while vanilla returns the loaded post effect when one is active.
     */
    @Nullable public PostChain currentEffect() { return null; }
    public void processBlurEffect(float partialTick) { if (blurEffect != null) blurEffect.process(partialTick); }
    /**
     * Returns the setFov value and ignores every argument; vanilla derives FOV from options,
     * camera fluid and the smoothed FOV modifier.
     */
    public double getFov(Camera camera, float partialTick, boolean useFovSetting) { return fov; }
    public void setFov(float fov) { this.fov = fov; }

    private static ShaderInstance shader(String name, VertexFormat format) {
        // Builds and caches one ShaderInstance per name on first request, so these getters never
        // return null; vanilla returns fields filled by shader reloading.
        return SHADERS.computeIfAbsent(name, n -> new ShaderInstance(n, format));
    }

    /** Replaces a core shader (e.g. from a RegisterShadersEvent host). */
    public static void setShader(String name, ShaderInstance shader) { SHADERS.put(name, shader); }

    public static ShaderInstance getPositionShader() { return shader("position", DefaultVertexFormat.POSITION); }
    public static ShaderInstance getPositionColorShader() { return shader("position_color", DefaultVertexFormat.POSITION_COLOR); }
    public static ShaderInstance getPositionTexShader() { return shader("position_tex", DefaultVertexFormat.POSITION_TEX); }
    public static ShaderInstance getPositionTexColorShader() { return shader("position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR); }
    public static ShaderInstance getPositionColorTexLightmapShader() { return shader("position_color_tex_lightmap", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP); }
    public static ShaderInstance getParticleShader() { return shader("particle", DefaultVertexFormat.PARTICLE); }
    public static ShaderInstance getRendertypeSolidShader() { return shader("rendertype_solid", DefaultVertexFormat.BLOCK); }
    public static ShaderInstance getRendertypeCutoutMippedShader() { return shader("rendertype_cutout_mipped", DefaultVertexFormat.BLOCK); }
    public static ShaderInstance getRendertypeCutoutShader() { return shader("rendertype_cutout", DefaultVertexFormat.BLOCK); }
    public static ShaderInstance getRendertypeTranslucentShader() { return shader("rendertype_translucent", DefaultVertexFormat.BLOCK); }
    public static ShaderInstance getRendertypeEntitySolidShader() { return shader("rendertype_entity_solid", DefaultVertexFormat.NEW_ENTITY); }
    public static ShaderInstance getRendertypeEntityCutoutShader() { return shader("rendertype_entity_cutout", DefaultVertexFormat.NEW_ENTITY); }
    public static ShaderInstance getRendertypeEntityTranslucentShader() { return shader("rendertype_entity_translucent", DefaultVertexFormat.NEW_ENTITY); }
    public static ShaderInstance getRendertypeLinesShader() { return shader("rendertype_lines", DefaultVertexFormat.POSITION_COLOR_NORMAL); }
    public static ShaderInstance getRendertypeGuiShader() { return shader("rendertype_gui", DefaultVertexFormat.POSITION_COLOR); }
    public static ShaderInstance getRendertypeGuiTextHighlightShader() { return shader("rendertype_gui_text_highlight", DefaultVertexFormat.POSITION_COLOR); }
    public static ShaderInstance getRendertypeCrumblingShader() { return shader("rendertype_crumbling", DefaultVertexFormat.BLOCK); }

    @Override
    public void close() {}
}
