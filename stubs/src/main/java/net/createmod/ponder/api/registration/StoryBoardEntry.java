// Stand-in for Ponder's StoryBoardEntry (not the real class): one registered storyboard.
package net.createmod.ponder.api.registration;

import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public record StoryBoardEntry(PonderStoryBoard board, String namespace, ResourceLocation schematicLocation,
                              ResourceLocation component, List<ResourceLocation> tags) {
    public PonderStoryBoard getBoard() { return board; }
    public String getNamespace() { return namespace; }
    public ResourceLocation getSchematicLocation() { return schematicLocation; }
    public ResourceLocation getComponent() { return component; }
    public List<ResourceLocation> getTags() { return tags; }
}
