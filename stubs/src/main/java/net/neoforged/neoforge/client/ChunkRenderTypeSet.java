// Stand-in for NeoForge's ChunkRenderTypeSet (not the real class): an ordered set of chunk render types.
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private static final ChunkRenderTypeSet NONE = new ChunkRenderTypeSet(Set.of());

    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Collection<RenderType> types) {
        // Keeps insertion order and accepts any RenderType, unlike NeoForge's set, which rejects a
        // render type that is not a chunk layer and iterates in RenderType.chunkBufferLayers()
        // order.
        this.types = Collections.unmodifiableSet(new LinkedHashSet<>(types));
    }

    public static ChunkRenderTypeSet none() {
        return NONE;
    }

    public static ChunkRenderTypeSet all() {
        return of(RenderType.chunkBufferLayers());
    }

    public static ChunkRenderTypeSet of(RenderType... renderTypes) {
        return of(Arrays.asList(renderTypes));
    }

    public static ChunkRenderTypeSet of(Collection<RenderType> renderTypes) {
        return renderTypes.isEmpty() ? NONE : new ChunkRenderTypeSet(renderTypes);
    }

    public static ChunkRenderTypeSet union(ChunkRenderTypeSet... sets) {
        List<RenderType> all = new ArrayList<>();
        for (ChunkRenderTypeSet set : sets) {
            all.addAll(set.types);
        }
        return of(all);
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    public boolean contains(RenderType renderType) {
        return types.contains(renderType);
    }

    public List<RenderType> asList() {
        return List.copyOf(types);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkRenderTypeSet other && other.types.equals(types);
    }

    @Override
    public int hashCode() {
        return types.hashCode();
    }
}
