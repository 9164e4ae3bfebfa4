// Stand-in for Minecraft's CriterionTriggerInstance (not the real class): only what the arcon mod uses.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
