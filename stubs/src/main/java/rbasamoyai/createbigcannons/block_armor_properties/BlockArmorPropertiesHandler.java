// Stand-in for CBC's BlockArmorPropertiesHandler (not the real class): armor providers and custom serializers kept by block.
package rbasamoyai.createbigcannons.block_armor_properties;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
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

    /** The provider the block's entry loaded, else CBC's fallback from the block's strength. */
    public static BlockArmorPropertiesProvider getProperties(BlockState state) {
        return PROPERTIES.getOrDefault(state.getBlock(), SimpleBlockArmorProperties.FROM_BLOCK);
    }

    /**
     * Reads data/<ns>/block_armor/<block>.json: a block with a custom serializer gets the provider
     * it loads from the entry, any other the entry's hardness and toughness.
     */
    public static final class ReloadListener extends SimpleJsonResourceReloadListener {
        public static final ReloadListener INSTANCE = new ReloadListener();

        private ReloadListener() {
            super(new Gson(), "block_armor");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
            PROPERTIES.clear();
            entries.forEach((id, json) -> BuiltInRegistries.BLOCK.getOptional(id).ifPresent(block -> {
                JsonObject obj = json.getAsJsonObject();
                BlockArmorPropertiesSerializer<?> serializer = CUSTOM_SERIALIZERS.get(block);
                PROPERTIES.put(block, serializer != null ? serializer.loadBlockArmorPropertiesFromJson(block, obj)
                    : new SimpleBlockArmorProperties(obj.has("hardness") ? obj.get("hardness").getAsDouble() : 1.0,
                        obj.has("toughness") ? obj.get("toughness").getAsDouble() : block.getExplosionResistance()));
            }));
        }
    }
}
