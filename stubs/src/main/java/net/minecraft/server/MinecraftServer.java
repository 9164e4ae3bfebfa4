// Stand-in for Minecraft's MinecraftServer (not the real class): holds the levels, player list, game rules and managers; tasks run at once.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public class MinecraftServer implements Executor, AutoCloseable {
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameRules gameRules = new GameRules();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private RecipeManager recipeManager;
    private ResourceManager resourceManager;
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() { this(RegistryAccess.BUILT_IN); }

    /** A server with an overworld already in place. */
    public MinecraftServer(RegistryAccess.Frozen registryAccess) {
        this.registryAccess = registryAccess;
        this.playerList = new PlayerList(this);
        this.recipeManager = new RecipeManager(registryAccess);
        this.resourceManager = ClasspathResourceManager.serverData();
        addLevel(new ServerLevel(this, Level.OVERWORLD));
    }

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public PlayerList getPlayerList() { return playerList; }

    public GameRules getGameRules() { return gameRules; }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public void setRecipeManager(RecipeManager recipeManager) { this.recipeManager = recipeManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    /** The server's commands; their brigadier dispatcher is the one RegisterCommandsEvent carries. */
    public Commands getCommands() { return commands; }

    public int getTickCount() { return tickCount; }

    /** One server tick: every level ticks once. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only counts the tick and ticks each level; Minecraft's server tick also handles
        // connections, players and saving.
        tickCount++;
        for (ServerLevel level : levels.values().toArray(new ServerLevel[0])) level.tick(hasTimeLeft);
    }

    public void tick() { tickServer(() -> true); }

    // ---- thread and tasks ----

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    public Thread getRunningThread() { return serverThread; }

    /** Makes the calling thread the server thread (for hosts that tick from another thread). */
    public void setRunningThread(Thread thread) { this.serverThread = thread; }

    @Override
    public void execute(Runnable task) { task.run(); }

    public void executeIfPossible(Runnable task) { task.run(); }

    public void executeBlocking(Runnable task) { task.run(); }

    public CompletableFuture<Void> submit(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        try {
            return CompletableFuture.completedFuture(task.get());
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public boolean isRunning() { return running; }

    public boolean isDedicatedServer() { return false; }

    /**
     * isDedicatedServer and isSingleplayer give fixed answers here, where Minecraft derives them
     * from the kind of server.
     */
    public boolean isSingleplayer() { return true; }

    /**
     * The wait flag is ignored: this stub only clears running, where Minecraft, when asked, also
     * waits for the server thread.
     */
    public void halt(boolean wait) { running = false; }

    @Override
    public void close() { running = false; }

    public Collection<ServerLevel> levels() { return levels.values(); }
}
