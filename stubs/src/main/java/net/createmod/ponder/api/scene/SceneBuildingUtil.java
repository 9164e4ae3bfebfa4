// Stand-in for Ponder's SceneBuildingUtil (not the real interface): helpers passed to storyboards.
package net.createmod.ponder.api.scene;

public interface SceneBuildingUtil {
    SelectionUtil select();

    VectorUtil vector();

    PositionUtil grid();
}
