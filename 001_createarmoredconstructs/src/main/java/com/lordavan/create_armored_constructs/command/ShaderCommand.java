/*
 * Provides an operator-only (permission level 2) /shader command that either lists the known
 * shader names or toggles one for the calling player. Which players have it switched on is kept in
 * a static server-side UUID set, and each toggle sends a ShaderTogglePayload so that player's
 * client can follow the new state.
 */
package com.lordavan.create_armored_constructs.command;

import com.lordavan.create_armored_constructs.network.ShaderTogglePayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ShaderCommand {
    private static final List<String> AVAILABLE_SHADERS = List.of("thermal_vision");

    /**
     * Holds the UUIDs of players whose shader is switched on; toggleShader flips a player's
     * membership on each call.
     */
    private static final Set<UUID> ACTIVE_THERMAL_PLAYERS = new HashSet<>();

    private static final SuggestionProvider<CommandSourceStack> SHADER_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.suggest(AVAILABLE_SHADERS, builder);

    private ShaderCommand() {}

    /**
     * "/shader test" lists the names, and "/shader test <name>" toggles one, with tab completion
     * taken from AVAILABLE_SHADERS.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("shader")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("test")
                                .executes(ShaderCommand::listShaders)
                                .then(Commands.argument("shader_name", StringArgumentType.word())
                                        .suggests(SHADER_SUGGESTIONS)
                                        .executes(context -> toggleShader(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "shader_name")
                                        ))))
        );
    }

    private static int listShaders(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(
                () -> Component.literal("Available shaders: " + String.join(", ", AVAILABLE_SHADERS)),
                false
        );
        // The command result equals the list size, so it is 1 with the single entry.
        return AVAILABLE_SHADERS.size();
    }

    private static int toggleShader(CommandSourceStack source, String shaderName) throws CommandSyntaxException {
        // An unknown name fails with 0 before any state changes or packet is sent.
        if (!AVAILABLE_SHADERS.contains(shaderName)) {
            source.sendFailure(Component.literal("Unknown shader: " + shaderName));
            return 0;
        }

        // A non-player source such as the console throws here, leaving the set unchanged.
        ServerPlayer player = source.getPlayerOrException();
        UUID playerUUID = player.getUUID();

        // remove returns true if the player was present. On the first call it is absent, so
        // activate is true and the player is added; on the second call it is removed and activate
        // is false.
        boolean activate = !ACTIVE_THERMAL_PLAYERS.remove(playerUUID);

        if (activate) ACTIVE_THERMAL_PLAYERS.add(playerUUID);

        // Отправляем пакет на клиент
        PacketDistributor.sendToPlayer(player, new ShaderTogglePayload(shaderName, activate));

        source.sendSuccess(
                () -> Component.literal("Shader '" + shaderName + "' " + (activate ? "activated" : "deactivated")),
                false
        );

        return 1;
    }
}
