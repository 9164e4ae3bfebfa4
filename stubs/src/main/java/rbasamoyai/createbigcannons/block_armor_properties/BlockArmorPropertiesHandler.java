// Stand-in for CBC's BlockArmorPropertiesHandler (not the real class): armor providers and custom serializers kept by block.
package rbasamoyai.createbigcannons.block_armor_properties;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class BlockArmorPropertiesHandler {
    private static final Map<Block, BlockArmorPropertiesSerializer<?>> CUSTOM_SERIALIZERS = new ConcurrentHashMap<>();
    private static final Map<Block, BlockArmorPropertiesProvider> PROPERTIES = new ConcurrentHashMap<>();

    private BlockArmorPropertiesHandler() {
    }

    /** Registers the serializer that builds the armor provider for a block (replacing any earlier one). */
    public static <T extends BlockArmorPropertiesProvider> void registerCustomSerializer(Block block, BlockArmorPropertiesSerializer<T> serializer) {
        CUSTOM_SERIALIZERS.put(block, serializer);
    }

    @Nullable
    public static BlockArmorPropertiesSerializer<?> getCustomSerializer(Block block) {
        return CUSTOM_SERIALIZERS.get(block);
    }

    public static Map<Block, BlockArmorPropertiesSerializer<?>> getCustomSerializers() {
        return Map.copyOf(CUSTOM_SERIALIZERS);
    }

    /** What a datapack entry would set: the block's provider comes from its custom serializer if any, else from the numbers. */
    public static BlockArmorPropertiesProvider loadFromJson(Block block, JsonObject obj) {
        BlockArmorPropertiesSerializer<?> serializer = CUSTOM_SERIALIZERS.get(block);
        BlockArmorPropertiesProvider provider = serializer != null
            ? serializer.loadBlockArmorPropertiesFromJson(block, obj)
            : new SimpleBlockArmorProperties(
                obj.has("hardness") ? obj.get("hardness").getAsDouble() : block.getExplosionResistance(),
                obj.has("toughness") ? obj.get("toughness").getAsDouble() : 1.0);
        PROPERTIES.put(block, provider);
        return provider;
    }

    public static void setProperties(Block block, BlockArmorPropertiesProvider provider) {
        PROPERTIES.put(block, provider);
    }

    public static void clearProperties() {
        PROPERTIES.clear();
    }

    /**
     * The provider for a state: an explicitly set/loaded one, else one built by the block's custom
     * serializer from an empty object, else the block's own strength.
     */
    public static BlockArmorPropertiesProvider getProperties(BlockState state) {
        Block block = state.getBlock();
        BlockArmorPropertiesProvider provider = PROPERTIES.get(block);
        if (provider != null) return provider;
        BlockArmorPropertiesSerializer<?> serializer = CUSTOM_SERIALIZERS.get(block);
        if (serializer != null) {
            provider = serializer.loadBlockArmorPropertiesFromJson(block, new JsonObject());
            if (provider != null) return provider;
        }
        return SimpleBlockArmorProperties.FROM_BLOCK;
    }
}
