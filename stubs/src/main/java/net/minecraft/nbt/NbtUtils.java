// Stand-in for Minecraft's NbtUtils (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;
import java.util.Optional;

public final class NbtUtils {
    private NbtUtils() {}

    /** {Name: "ns:block", Properties: {name: value, ...}} */
    public static CompoundTag writeBlockState(final BlockState state) {
        final CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        final Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            final CompoundTag properties = new CompoundTag();
            values.forEach((property, value) -> properties.putString(property.getName(), nameOf(property, value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(final Property<T> property, final Comparable<?> value) {
        return property.getName((T) value);
    }

    /** Reads a state written by writeBlockState; unknown blocks give air, unknown properties are skipped. */
    public static BlockState readBlockState(final HolderGetter<Block> blocks, final CompoundTag tag) {
        if (!tag.contains("Name", Tag.TAG_STRING)) return Blocks.AIR.defaultBlockState();
        // A malformed name turns into air here through tryParse, while Minecraft parses the name
        // strictly and throws on a malformed one.
        final ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        if (id == null) return Blocks.AIR.defaultBlockState();
        final Optional<? extends Holder<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        final Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        if (tag.contains("Properties", Tag.TAG_COMPOUND)) {
            final CompoundTag properties = tag.getCompound("Properties");
            final StateDefinition<Block, BlockState> definition = block.getStateDefinition();
            for (final String name : properties.getAllKeys()) {
                final Property<?> property = definition.getProperty(name);
                if (property != null) state = setValue(state, property, properties.getString(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState setValue(final BlockState state, final Property<T> property, final String value) {
        final Optional<T> parsed = property.getValue(value);
        return parsed.isPresent() ? state.setValue(property, parsed.get()) : state;
    }

    public static Tag writeBlockPos(final BlockPos pos) {
        return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(final CompoundTag tag, final String key) {
        final int[] a = tag.getIntArray(key);
        return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }
}
