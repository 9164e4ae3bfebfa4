// Stand-in for CBC's BigCannonMaterial (not the real class): a named material kept in a register by id.
package rbasamoyai.createbigcannons.cannons.big_cannons.material;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public final class BigCannonMaterial {
    private static final Map<ResourceLocation, BigCannonMaterial> BY_NAME = Collections.synchronizedMap(new LinkedHashMap<>());

    private final ResourceLocation name;
    private final BigCannonMaterialProperties properties;

    private BigCannonMaterial(ResourceLocation name, BigCannonMaterialProperties properties) {
        this.name = name;
        this.properties = properties;
    }

    /** Registers a material; the id must be new. */
    public static BigCannonMaterial register(ResourceLocation name, BigCannonMaterialProperties properties) {
        synchronized (BY_NAME) {
            if (BY_NAME.containsKey(name)) throw new IllegalStateException("Cannon material " + name + " is already registered");
            BigCannonMaterial material = new BigCannonMaterial(name, properties);
            BY_NAME.put(name, material);
            return material;
        }
    }

    @Nullable
    public static BigCannonMaterial fromName(ResourceLocation name) {
        return BY_NAME.get(name);
    }

    public static Collection<BigCannonMaterial> getAll() {
        synchronized (BY_NAME) {
            return java.util.List.copyOf(BY_NAME.values());
        }
    }

    public ResourceLocation name() {
        return name;
    }

    public BigCannonMaterialProperties properties() {
        return properties;
    }

    public double minimumVelocityPerBarrel() { return properties.minimumVelocityPerBarrel(); }
    public float weight() { return properties.weight(); }
    public int maxSafePropellantStress() { return properties.maxSafePropellantStress(); }
    public BigCannonMaterialProperties.FailureMode failureMode() { return properties.failureMode(); }
    public boolean connectsInSurvival() { return properties.connectsInSurvival(); }
    public boolean isWeldable() { return properties.isWeldable(); }
    public int weldDamage() { return properties.weldDamage(); }
    public int weldStressPenalty() { return properties.weldStressPenalty(); }
    public float minimumSpread() { return properties.minimumSpread(); }
    public float spreadReductionPerBarrel() { return properties.spreadReductionPerBarrel(); }

    @Override
    public String toString() {
        return "BigCannonMaterial[" + name + "]";
    }
}
