// Stand-in for Ponder's PonderSceneElement (not the real interface): an element drawn in the scene.
package net.createmod.ponder.api.element;

public interface PonderSceneElement extends PonderElement {
}
