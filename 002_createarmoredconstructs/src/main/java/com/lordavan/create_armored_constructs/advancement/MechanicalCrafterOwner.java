/*
 * Declares accessors for the UUID of the player who owns a crafting operation.
 */
package com.lordavan.create_armored_constructs.advancement;

import java.util.UUID;

public interface MechanicalCrafterOwner {
    UUID arcon$getCraftingOwner();
    void arcon$setCraftingOwner(UUID owner);
}
