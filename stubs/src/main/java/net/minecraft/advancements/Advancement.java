// Stand-in for Minecraft's Advancement (not the real class): parent, criteria and requirements (display and rewards left out).
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {
    /**
     * Requirements that name criteria not in the map, or leave some out, are accepted here;
     * Minecraft's codec validates the requirements against the criteria and fails on a mismatch.
     */
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
        ResourceLocation.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
        Codec.unboundedMap(Codec.STRING, Criterion.CODEC).fieldOf("criteria").forGetter(Advancement::criteria),
        Codec.STRING.listOf().listOf().optionalFieldOf("requirements").forGetter(a -> Optional.of(a.requirements().requirements()))
    ).apply(i, (parent, criteria, req) -> new Advancement(parent, criteria,
        req.map(AdvancementRequirements::new).orElseGet(() -> AdvancementRequirements.allOf(criteria.keySet())))));

    /** Every criterion is required. */
    public Advancement(Optional<ResourceLocation> parent, Map<String, Criterion<?>> criteria) {
        this(parent, criteria, AdvancementRequirements.allOf(criteria.keySet()));
    }

    public static Advancement of(List<String> criteria) {
        return new Advancement(Optional.empty(), Map.of(), AdvancementRequirements.allOf(criteria));
    }
}
