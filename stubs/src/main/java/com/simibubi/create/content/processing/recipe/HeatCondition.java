// Stand-in for Create's HeatCondition (not the real enum): the heat a processing recipe needs.
package com.simibubi.create.content.processing.recipe;

import com.mojang.serialization.Codec;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;

import net.minecraft.util.StringRepresentable;

public enum HeatCondition implements StringRepresentable {
    NONE(0xffffff), HEATED(0xE88300), SUPERHEATED(0x5C93E8);

    public static final Codec<HeatCondition> CODEC = StringRepresentable.fromEnum(HeatCondition::values);

    private final int color;

    HeatCondition(int color) {
        this.color = color;
    }

    public boolean testBlazeBurner(HeatLevel level) {
        if (this == SUPERHEATED) return level == HeatLevel.SEETHING;
        if (this == HEATED) return level != HeatLevel.NONE && level != HeatLevel.SMOULDERING;
        return true;
    }

    public HeatLevel visualizeAsBlazeBurner() {
        if (this == SUPERHEATED) return HeatLevel.SEETHING;
        if (this == HEATED) return HeatLevel.KINDLED;
        return HeatLevel.SMOULDERING;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String getTranslationKey() {
        return "recipe.heat_requirement." + getSerializedName();
    }

    public int getColor() {
        return color;
    }
}
