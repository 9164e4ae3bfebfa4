/*
 * Wraps a vertex consumer and scales the alpha of every colour written through it, so a model can
 * be drawn see-through without touching its quads. ClientEventHandler uses it for the pulsing
 * ghost preview of a held platform. Every other vertex element passes through unchanged.
 */
package com.lordavan.create_armored_constructs.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class AlphaVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    /** Multiplier applied to each vertex's alpha, normally between 0 and 1. */
    private final float alpha;

    public AlphaVertexConsumer(VertexConsumer delegate, float alpha) {
        this.delegate = delegate;
        this.alpha = alpha;
    }

    // Each setter returns this rather than the delegate, so chained calls stay in the wrapper and
    // later colours are still scaled.

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        return this;
    }

    /**
     * The interface's other colour setters and the bulk quad path all end here, so scaling this
     * one setter covers every vertex.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        delegate.setColor(red, green, blue, Math.round(alpha * this.alpha));
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
        delegate.setNormal(normalX, normalY, normalZ);
        return this;
    }
}
