// Stand-in for Minecraft's RenderType (not the real class): named render types keeping their vertex
// format, mode and composite state; the texture-keyed factories are memoized like the real ones.
package net.minecraft.client.renderer;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    public static final int BIG_BUFFER_SIZE = 4194304;
    public static final int SMALL_BUFFER_SIZE = 786432;
    public static final int TRANSIENT_BUFFER_SIZE = 1536;

    private static final RenderType SOLID = create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, false,
            CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_SOLID_SHADER).setTextureState(BLOCK_SHEET_MIPPED).createCompositeState(true));
    private static final RenderType CUTOUT_MIPPED = create("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, false,
            CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_CUTOUT_MIPPED_SHADER).setTextureState(BLOCK_SHEET_MIPPED).createCompositeState(true));
    private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, SMALL_BUFFER_SIZE, true, false,
            CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_CUTOUT_SHADER).setTextureState(BLOCK_SHEET).createCompositeState(true));
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, true,
            CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_TRANSLUCENT_SHADER).setTextureState(BLOCK_SHEET_MIPPED)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setOutputState(TRANSLUCENT_TARGET).createCompositeState(true));
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = create("translucent_moving_block", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, false, true,
            CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_TRANSLUCENT_SHADER).setTextureState(BLOCK_SHEET_MIPPED)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setOutputState(ITEM_ENTITY_TARGET).createCompositeState(true));
    /**
     * No shader is set, so tripwire keeps the builder's NO_SHADER in this stub, unlike Minecraft,
     * where tripwire has its own tripwire shader.
     */
    private static final RenderType TRIPWIRE = create("tripwire", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, true,
            CompositeState.builder().setLightmapState(LIGHTMAP).setTextureState(BLOCK_SHEET_MIPPED).setTransparencyState(TRANSLUCENT_TRANSPARENCY).createCompositeState(true));
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, TRANSIENT_BUFFER_SIZE,
            CompositeState.builder().setShaderState(RENDERTYPE_LINES_SHADER).setLineState(DEFAULT_LINE).setLayeringState(VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).createCompositeState(false));
    private static final RenderType GUI = create("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE,
            CompositeState.builder().setShaderState(RENDERTYPE_GUI_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY).setDepthTestState(LEQUAL_DEPTH_TEST).createCompositeState(false));
    private static final RenderType GUI_OVERLAY = create("gui_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE,
            CompositeState.builder().setShaderState(RENDERTYPE_GUI_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY).setDepthTestState(NO_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE).createCompositeState(false));
    private static final RenderType GUI_TEXT_HIGHLIGHT = create("gui_text_highlight", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE,
            CompositeState.builder().setShaderState(RENDERTYPE_GUI_TEXT_HIGHLIGHT_SHADER).setTransparencyState(NO_TRANSPARENCY).setColorLogicState(OR_REVERSE_COLOR_LOGIC)
                    .setDepthTestState(NO_DEPTH_TEST).createCompositeState(false));

    private static final Map<String, RenderType> BY_KEY = new ConcurrentHashMap<>();

    private static RenderType textured(String kind, ResourceLocation texture, Function<ResourceLocation, RenderType> factory) {
        return BY_KEY.computeIfAbsent(kind + "|" + texture, k -> factory.apply(texture));
    }

    private static CompositeState entityState(ResourceLocation texture, ShaderStateShard shader, TransparencyStateShard transparency, CullStateShard cull) {
        return CompositeState.builder().setShaderState(shader).setTextureState(new TextureStateShard(texture, false, false))
                .setTransparencyState(transparency).setCullState(cull).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true);
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType translucentMovingBlock() { return TRANSLUCENT_MOVING_BLOCK; }
    public static RenderType tripwire() { return TRIPWIRE; }
    public static RenderType lines() { return LINES; }
    public static RenderType gui() { return GUI; }
    public static RenderType guiOverlay() { return GUI_OVERLAY; }
    public static RenderType guiTextHighlight() { return GUI_TEXT_HIGHLIGHT; }

    public static RenderType entitySolid(ResourceLocation texture) {
        return textured("entity_solid", texture, t -> create("entity_solid", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, false,
                entityState(t, RENDERTYPE_ENTITY_SOLID_SHADER, NO_TRANSPARENCY, CULL)));
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return textured("entity_cutout", texture, t -> create("entity_cutout", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, false,
                entityState(t, RENDERTYPE_ENTITY_CUTOUT_SHADER, NO_TRANSPARENCY, CULL)));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture, t -> create("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, false,
                entityState(t, RENDERTYPE_ENTITY_CUTOUT_SHADER, NO_TRANSPARENCY, NO_CULL)));
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entityTranslucent(texture, true);
    }

    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) {
        // The outline flag only splits the memo key ("entity_translucenttrue|" or
        // "entity_translucentfalse|" plus the texture), but entityState always builds with
        // createCompositeState(true), so both keys give equal states in this stub, unlike
        // Minecraft, which passes the flag on to createCompositeState.
        return textured("entity_translucent" + outline, texture, t -> create("entity_translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, true,
                entityState(t, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL)));
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        // Uses the plain entity translucent shader in this stub, unlike Minecraft, whose
        // translucent-cull entity type has a shader of its own.
        return textured("entity_translucent_cull", texture, t -> create("entity_translucent_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, true,
                entityState(t, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, CULL)));
    }

    /**
     * Same state as entityTranslucentCull here, with the entity translucent shader and the main
     * target, unlike Minecraft, which gives this type its own item entity shader and the item
     * entity output target.
     */
    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return textured("item_entity_translucent_cull", texture, t -> create("item_entity_translucent_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, true,
                entityState(t, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, CULL)));
    }

    /**
     * No shader is set, so text types keep NO_SHADER in this stub, unlike Minecraft, which draws
     * them with its text shader.
     */
    public static RenderType text(ResourceLocation texture) {
        return textured("text", texture, t -> create("text", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, false, false,
                CompositeState.builder().setTextureState(new TextureStateShard(t, false, false)).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setLightmapState(LIGHTMAP).createCompositeState(false)));
    }

    public static RenderType crumbling(ResourceLocation texture) {
        return textured("crumbling", texture, t -> create("crumbling", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_CRUMBLING_SHADER).setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(CRUMBLING_TRANSPARENCY).setWriteMaskState(COLOR_WRITE).setLayeringState(POLYGON_OFFSET_LAYERING).createCompositeState(false)));
    }

    public static List<RenderType> chunkBufferLayers() {
        return ImmutableList.of(solid(), cutoutMipped(), cutout(), translucent(), tripwire());
    }

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public String getName() { return name; }
    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }
    public boolean affectsCrumbling() { return affectsCrumbling; }
    public boolean sortOnUpload() { return sortOnUpload; }
    public boolean canConsolidateConsecutiveGeometry() { return !mode.connectedPrimitives; }
    /**
     * Every type here has no outline type and is never an outline, whatever outline flag its
     * CompositeState got, unlike Minecraft, where a composite type built with the outline flag can
     * give an outline type from its texture.
     */
    public Optional<RenderType> outline() { return Optional.empty(); }
    public boolean isOutline() { return false; }

    @Override
    public String toString() { return "RenderType[" + name + "]"; }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                            boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        public CompositeState state() { return state; }

        @Override
        public String toString() { return "RenderType[" + name + ":" + state + "]"; }
    }

    public static final class CompositeState {
        final EmptyTextureStateShard textureState;
        final ShaderStateShard shaderState;
        final TransparencyStateShard transparencyState;
        final DepthTestStateShard depthTestState;
        final CullStateShard cullState;
        final LightmapStateShard lightmapState;
        final OverlayStateShard overlayState;
        final LayeringStateShard layeringState;
        final OutputStateShard outputState;
        final TexturingStateShard texturingState;
        final WriteMaskStateShard writeMaskState;
        final LineStateShard lineState;
        final ColorLogicStateShard colorLogicState;
        final boolean outline;
        final ImmutableList<RenderStateShard> states;

        CompositeState(Builder b, boolean outline) {
            this.textureState = b.textureState;
            this.shaderState = b.shaderState;
            this.transparencyState = b.transparencyState;
            this.depthTestState = b.depthTestState;
            this.cullState = b.cullState;
            this.lightmapState = b.lightmapState;
            this.overlayState = b.overlayState;
            this.layeringState = b.layeringState;
            this.outputState = b.outputState;
            this.texturingState = b.texturingState;
            this.writeMaskState = b.writeMaskState;
            this.lineState = b.lineState;
            this.colorLogicState = b.colorLogicState;
            this.outline = outline;
            this.states = ImmutableList.of(textureState, shaderState, transparencyState, depthTestState, cullState, lightmapState,
                    overlayState, layeringState, outputState, texturingState, writeMaskState, colorLogicState, lineState);
        }

        public static Builder builder() { return new Builder(); }

        public EmptyTextureStateShard textureState() { return textureState; }
        public ShaderStateShard shaderState() { return shaderState; }
        public TransparencyStateShard transparencyState() { return transparencyState; }

        @Override
        public String toString() { return "CompositeState[" + states + ", outline=" + outline + "]"; }

        public static class Builder {
            private EmptyTextureStateShard textureState = NO_TEXTURE;
            private ShaderStateShard shaderState = NO_SHADER;
            private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
            private DepthTestStateShard depthTestState = LEQUAL_DEPTH_TEST;
            private CullStateShard cullState = CULL;
            private LightmapStateShard lightmapState = NO_LIGHTMAP;
            private OverlayStateShard overlayState = NO_OVERLAY;
            private LayeringStateShard layeringState = NO_LAYERING;
            private OutputStateShard outputState = MAIN_TARGET;
            private TexturingStateShard texturingState = DEFAULT_TEXTURING;
            private WriteMaskStateShard writeMaskState = COLOR_DEPTH_WRITE;
            private LineStateShard lineState = DEFAULT_LINE;
            private ColorLogicStateShard colorLogicState = NO_COLOR_LOGIC;

            public Builder setTextureState(EmptyTextureStateShard s) { this.textureState = s; return this; }
            public Builder setShaderState(ShaderStateShard s) { this.shaderState = s; return this; }
            public Builder setTransparencyState(TransparencyStateShard s) { this.transparencyState = s; return this; }
            public Builder setDepthTestState(DepthTestStateShard s) { this.depthTestState = s; return this; }
            public Builder setCullState(CullStateShard s) { this.cullState = s; return this; }
            public Builder setLightmapState(LightmapStateShard s) { this.lightmapState = s; return this; }
            public Builder setOverlayState(OverlayStateShard s) { this.overlayState = s; return this; }
            public Builder setLayeringState(LayeringStateShard s) { this.layeringState = s; return this; }
            public Builder setOutputState(OutputStateShard s) { this.outputState = s; return this; }
            public Builder setTexturingState(TexturingStateShard s) { this.texturingState = s; return this; }
            public Builder setWriteMaskState(WriteMaskStateShard s) { this.writeMaskState = s; return this; }
            public Builder setLineState(LineStateShard s) { this.lineState = s; return this; }
            public Builder setColorLogicState(ColorLogicStateShard s) { this.colorLogicState = s; return this; }

            public CompositeState createCompositeState(boolean outline) { return new CompositeState(this, outline); }
        }
    }
}
