/*
 * The combat vehicle crewman (CVC) helmet: a helmet-slot armor item of the arcon:cvc_helmet
 * material, which is chainmail with helmet defense 3. Wearing it lets a sneaking player read CBC
 * armor values like the inspection tool; the worn look comes from the client's CvcHelmetModel.
 */
package com.lordavan.create_armored_constructs.item;

import net.minecraft.world.item.ArmorItem;

public final class CvcHelmetItem extends ArmorItem {
    /** Chainmail's durability multiplier, so the helmet wears out like a chainmail helmet. */
    private static final int DURABILITY_FACTOR = 15;

    public CvcHelmetItem() {
        super(ArconArmorMaterials.CVC_HELMET, Type.HELMET,
                new Properties().durability(Type.HELMET.getDurability(DURABILITY_FACTOR)));
    }
}
