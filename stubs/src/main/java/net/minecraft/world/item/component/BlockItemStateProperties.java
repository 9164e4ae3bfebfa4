// Stand-in for Minecraft's BlockItemStateProperties (not the real class): block state property values kept by name.
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    public static final Codec<BlockItemStateProperties> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.STRING).xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);
    public static final StreamCodec<ByteBuf, BlockItemStateProperties> STREAM_CODEC =
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8)
                    .map(BlockItemStateProperties::new, p -> new HashMap<>(p.properties()));

    public BlockItemStateProperties {
        properties = Map.copyOf(properties);
    }

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> copy = new HashMap<>(properties);
        copy.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(copy);
    }

    public <T extends Comparable<T>> T get(Property<T> property) {
        String raw = properties.get(property.getName());
        return raw == null ? null : property.getValue(raw).orElse(null);
    }

    /** Sets every stored property that the state's block has; unknown names and values are skipped. */
    public BlockState apply(BlockState state) {
        StateDefinition<?, BlockState> definition = state.getBlock().getStateDefinition();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            Property<?> property = definition.getProperty(e.getKey());
            if (property != null) state = applyOne(state, property, e.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState applyOne(BlockState state, Property<T> property, String raw) {
        Optional<T> value = property.getValue(raw);
        return value.isPresent() ? state.setValue(property, value.get()) : state;
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
