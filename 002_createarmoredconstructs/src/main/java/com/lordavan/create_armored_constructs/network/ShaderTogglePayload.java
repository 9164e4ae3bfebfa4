/*
 * Tells a client to switch a named screen shader on or off; sent by the /shader test command to
 * the player who ran it. On the client's main thread the handler passes the name and state to
 * ThermalShaderManager, which acts only on the shader it knows ("thermal_vision").
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.client.shader.ThermalShaderManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> Client: activate or deactivate a screen shader by name. */
public record ShaderTogglePayload(String shaderName, boolean activate) implements CustomPacketPayload {
    public static final Type<ShaderTogglePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arcon", "shader_toggle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShaderTogglePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ShaderTogglePayload::shaderName,
            ByteBufCodecs.BOOL, ShaderTogglePayload::activate,
            ShaderTogglePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ShaderTogglePayload payload, IPayloadContext ctx) {
        // Registered with playToClient, so this only ever runs on the client.
        ctx.enqueueWork(() -> ThermalShaderManager.get().setActive(payload.shaderName(), payload.activate()));
    }
}
