// Stand-in for Minecraft's MultiBufferSource (not the real class): BufferSource hands out one list-backed
// BufferBuilder per render type and "draws" (keeps) the collected meshes when a batch ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedMap;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer, new LinkedHashMap<>());
    }

    static BufferSource immediateWithBuffers(SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers, ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, fixedBuffers);
    }

    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        /** Meshes finished by endBatch, with their render type, in order (for tests). */
        public final List<Map.Entry<RenderType, MeshData>> drawn = new ArrayList<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        public BufferSource() {
            this(new ByteBufferBuilder(256), new LinkedHashMap<>());
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Keeps one builder per type until its batch ends and ignores the byte buffers;
            // vanilla ends the previous shared-buffer batch when another non-fixed type is
            // requested.
            return startedBuilders.computeIfAbsent(renderType, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endLastBatch() {
            List<RenderType> types = new ArrayList<>(startedBuilders.keySet());
            for (RenderType type : types) {
                if (!fixedBuffers.containsKey(type)) endBatch(type);
            }
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(startedBuilders.keySet())) endBatch(type);
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (builder != null) {
                MeshData mesh = builder.build();
                if (mesh != null) {
                    // Records the mesh instead of uploading and drawing it as vanilla does.
                    renderType.setupRenderState();
                    drawn.add(Map.entry(renderType, mesh));
                    renderType.clearRenderState();
                }
            }
        }
    }
}
