// Stand-in for Ponder's SpecialInstructions (not the real interface): kept small.
package net.createmod.ponder.api.scene;

public interface SpecialInstructions {
}
