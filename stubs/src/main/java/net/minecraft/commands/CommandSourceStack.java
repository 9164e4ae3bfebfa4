// Stand-in for Minecraft's CommandSourceStack (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Who runs a command: entity, level, server, position and permission level; it keeps the messages sent to it. */
public class CommandSourceStack implements SharedSuggestionProvider {
    /**
     * Both error messages are fixed English literals here, whereas Minecraft builds them from
     * translation keys.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final Entity entity;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final Vec3 position;
    private final int permissionLevel;
    private final List<Component> successMessages;
    private final List<Component> failureMessages;

    public CommandSourceStack(final Entity entity, final ServerLevel level, final MinecraftServer server, final Vec3 position,
                              final int permissionLevel) {
        // Copies made by the with methods share these lists, so messages sent through any copy are
        // recorded together.
        this(entity, level, server, position, permissionLevel, new ArrayList<>(), new ArrayList<>());
    }

    private CommandSourceStack(final Entity entity, final ServerLevel level, final MinecraftServer server, final Vec3 position,
                               final int permissionLevel, final List<Component> successMessages, final List<Component> failureMessages) {
        this.entity = entity;
        this.level = level;
        this.server = server;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.successMessages = successMessages;
        this.failureMessages = failureMessages;
    }

    /**
     * Always builds a new source, even for the same entity, whereas Minecraft returns this when
     * nothing changes.
     */
    public CommandSourceStack withEntity(final Entity entity) {
        return new CommandSourceStack(entity, level, server, position, permissionLevel, successMessages, failureMessages);
    }

    public CommandSourceStack withLevel(final ServerLevel level) {
        return new CommandSourceStack(entity, level, server, position, permissionLevel, successMessages, failureMessages);
    }

    public CommandSourceStack withPosition(final Vec3 position) {
        return new CommandSourceStack(entity, level, server, position, permissionLevel, successMessages, failureMessages);
    }

    public CommandSourceStack withPermission(final int permissionLevel) {
        return new CommandSourceStack(entity, level, server, position, permissionLevel, successMessages, failureMessages);
    }

    public boolean hasPermission(final int level) { return permissionLevel >= level; }

    public Entity getEntity() { return entity; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    public Vec3 getPosition() { return position; }

    public int getPermissionLevel() { return permissionLevel; }

    /**
     * Only records the message; allowLogging is ignored, whereas Minecraft also broadcasts logged
     * messages to operators.
     */
    public void sendSuccess(final Supplier<Component> message, final boolean allowLogging) { successMessages.add(message.get()); }

    public void sendFailure(final Component message) { failureMessages.add(message); }

    public void sendSystemMessage(final Component message) { successMessages.add(message); }

    /** Messages sent with sendSuccess / sendSystemMessage, oldest first. */
    public List<Component> getSuccessMessages() { return successMessages; }

    /** Messages sent with sendFailure, oldest first. */
    public List<Component> getFailureMessages() { return failureMessages; }
}
