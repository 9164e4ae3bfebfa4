// Stand-in helper for Minecraft's BlockState codec (not a real class): {Name, Properties} as vanilla writes it.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;

final class BlockStateCodec {
    private BlockStateCodec() {}

    static final Codec<BlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(BlockState::getBlock),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(BlockStateCodec::properties)
    ).apply(i, BlockStateCodec::create));

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Map<String, String> properties(BlockState state) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            out.put(e.getKey().getName(), ((Property) e.getKey()).getName((Comparable) e.getValue()));
        }
        return out;
    }

    static BlockState create(Block block, Map<String, String> props) {
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> e : props.entrySet()) {
            Property<?> p = block.getStateDefinition().getProperty(e.getKey());
            if (p != null) state = set(state, p, e.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }
}
