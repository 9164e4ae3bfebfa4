// Stand-in for Minecraft's ClientPacketListener (not the real class): holds the session search trees and
// records the packets sent (nothing goes over a network).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
    private final SessionSearchTrees searchTrees = new SessionSearchTrees();
    private final List<Packet<?>> sent = new ArrayList<>();
    private RecipeManager recipeManager = new RecipeManager();

    public SessionSearchTrees searchTrees() { return searchTrees; }

    public void send(Packet<?> packet) { sent.add(packet); }

    public List<Packet<?>> getSentPackets() { return sent; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    /** What the server's recipe sync does (a host may hand over the server's manager in-process). */
    public void setRecipeManager(RecipeManager recipeManager) { this.recipeManager = recipeManager; }
}
