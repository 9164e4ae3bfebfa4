// Stand-in for Minecraft's DataComponents (not the real class): the vanilla component types the arcon mod and the stand-ins use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /**
     * Keeps only the plain string: getString on write, a literal component on read, so styles,
     * translations and other structure are lost; Minecraft stores these names with its full
     * text-component codecs.
     */
    private static final Codec<Component> TEXT_CODEC = Codec.STRING.xmap(Component::literal, Component::getString);
    private static final StreamCodec<io.netty.buffer.ByteBuf, Component> TEXT_STREAM_CODEC =
        ByteBufCodecs.STRING_UTF8.map(Component::literal, Component::getString);

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b.persistent(CustomData.CODEC));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
        b -> b.persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
        b -> b.persistent(Codec.intRange(1, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
        b -> b.persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
        b -> b.persistent(TEXT_CODEC).networkSynchronized(TEXT_STREAM_CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name",
        b -> b.persistent(TEXT_CODEC).networkSynchronized(TEXT_STREAM_CODEC));
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data", b -> b.persistent(CustomData.CODEC));
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state",
        b -> b.persistent(BlockItemStateProperties.CODEC));

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
            builder.apply(DataComponentType.builder()).build());
    }
}
