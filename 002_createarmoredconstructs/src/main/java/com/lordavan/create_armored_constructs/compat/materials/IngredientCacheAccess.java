/*
 * Gives material compatibility a hook to clear an ingredient's cached display after tags change.
 */
package com.lordavan.create_armored_constructs.compat.materials;

/** Implemented on Ingredient; drops its cached material display. */
public interface IngredientCacheAccess {
    void arcon$invalidateMaterialDisplay();
}
