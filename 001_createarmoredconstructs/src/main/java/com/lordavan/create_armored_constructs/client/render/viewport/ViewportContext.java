package com.lordavan.create_armored_constructs.client.render.viewport;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Immutable description of a single viewport render pass.
 *
 * <p>A viewport = (1) a coordinate frame + projection + (2) an optional
 * framebuffer (FBO) + (3) an ownership token. The viewport itself issues no draws.
 *
 * <p>Constructed via {@link Builder}; never mutated after build.
 *
 * <p><b>Ownership.</b> {@link #ownerKey()} is an opaque key. Only the registered owner
 * may pop or replace the viewport; this is enforced by {@link ViewportRegistry#pop(Object)}.
 *
 * <p><b>Lifetime.</b> A viewport exists between {@link ViewportRegistry#push} and
 * {@link ViewportRegistry#pop}. The Scope pattern in {@link ViewportRegistry} pops
 * on close; manual callers must pair.
 */
public final class ViewportContext {

    // ── Identity & ownership ────────────────────────────────────────────────
    private final ResourceLocation id;
    private final Object ownerKey;

    // ── Frame ───────────────────────────────────────────────────────────────
    private final Vec3 position;
    private final float yawDegrees;
    private final float pitchDegrees;
    @Nullable private final Quaternionf rotation;

    // ── Projection ──────────────────────────────────────────────────────────
    private final ProjectionProfile projection;

    // ── Target (optional FBO) ───────────────────────────────────────────────
    private final RenderTarget framebuffer;

    private ViewportContext(Builder b) {
        this.id           = Objects.requireNonNull(b.id, "id");
        this.ownerKey     = Objects.requireNonNull(b.ownerKey, "ownerKey");
        this.position     = Objects.requireNonNull(b.position, "position");
        this.yawDegrees   = b.yawDegrees;
        this.pitchDegrees = b.pitchDegrees;
        this.rotation     = b.rotation;
        this.projection   = Objects.requireNonNull(b.projection, "projection");
        this.framebuffer  = b.framebuffer;
    }

    public static Builder builder() { return new Builder(); }

    // ── Getters ─────────────────────────────────────────────────────────────
    public ResourceLocation id()             { return id; }
    public Object           ownerKey()       { return ownerKey; }
    public Vec3             position()       { return position; }
    public float            yawDegrees()     { return yawDegrees; }
    public float            pitchDegrees()   { return pitchDegrees; }
    @Nullable public Quaternionf rotation()  { return rotation; }
    public ProjectionProfile projection()    { return projection; }
    public RenderTarget     framebuffer()    { return framebuffer; }

    @Override
    public String toString() {
        return "ViewportContext[" + id
            + ", pos=" + position
            + ", yaw=" + yawDegrees
            + ", pitch=" + pitchDegrees
            + ", proj=" + projection.diagnosticName()
            + ", fbo=" + (framebuffer != null)
            + "]";
    }

    // ── Builder ─────────────────────────────────────────────────────────────
    public static final class Builder {
        private ResourceLocation id;
        private Object ownerKey;
        private Vec3 position;
        private float yawDegrees;
        private float pitchDegrees;
        @Nullable private Quaternionf rotation;
        private ProjectionProfile projection;
        private RenderTarget framebuffer;

        private Builder() {}

        public Builder id(ResourceLocation v)            { this.id = v; return this; }
        public Builder owner(Object v)                   { this.ownerKey = v; return this; }
        public Builder position(Vec3 v)                  { this.position = v; return this; }
        public Builder yawDegrees(float v)               { this.yawDegrees = v; return this; }
        public Builder pitchDegrees(float v)             { this.pitchDegrees = v; return this; }
        public Builder rotation(@Nullable Quaternionf v) { this.rotation = v; return this; }
        public Builder projection(ProjectionProfile v)   { this.projection = v; return this; }
        public Builder framebuffer(RenderTarget v)       { this.framebuffer = v; return this; }

        public ViewportContext build() { return new ViewportContext(this); }
    }
}
