/*
 * Sets up the mod's custom network traffic on one versioned channel, called with the payload
 * registration event. Each entry pairs a payload type with its codec and a handler that the
 * payload class supplies. Cookoff visuals, blasts, debris, explosion audio, shader toggles and era
 * and protection data go from server to client. Rotation, armor variant, tag signing, seat height
 * and aiming-module bind requests go from client to server.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.dynamicprotection.network.DynamicProtectionTierSyncPayload;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraActivationPayload;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraContraptionPayload;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers all of the mod's network payloads on the versioned "arcon" channel.
 */
public final class ArconPackets{
    /**
     * Both sides must register this same version string for the channel's payloads to be accepted
     * during connection.
     */
    private static final String PROTOCOL_VERSION="15";

    private ArconPackets(){
    }

    public static void register(RegisterPayloadHandlersEvent event){
        // Every registration below shares this registrar, so all payloads live under the same
        // channel name and version.
        PayloadRegistrar r=event.registrar("arcon").versioned(PROTOCOL_VERSION);

        // playToClient entries are decoded and handled only on the client.
        r.playToClient(CookoffEffectPayload.TYPE,CookoffEffectPayload.CODEC,
                (p,ctx)->CookoffEffectPayload.handle(p,ctx));
        r.playToClient(CookoffInteriorPayload.TYPE,CookoffInteriorPayload.CODEC,
                (p,ctx)->CookoffInteriorPayload.handle(p,ctx));
        r.playToClient(CookoffDebrisPayload.TYPE,CookoffDebrisPayload.CODEC,
                (p,ctx)->CookoffDebrisPayload.handle(p,ctx));
        r.playToClient(VehicleExplosionAudioPayload.TYPE,VehicleExplosionAudioPayload.CODEC,
                (p,ctx)->VehicleExplosionAudioPayload.handle(p,ctx));
        r.playToClient(CookoffBlastPayload.TYPE,CookoffBlastPayload.CODEC,
                (p,ctx)->CookoffBlastPayload.handle(p,ctx));
        r.playToClient(ShaderTogglePayload.TYPE,ShaderTogglePayload.CODEC,
                (p,ctx)->ShaderTogglePayload.handle(p,ctx));

        // playToServer entries are sent by the client and handled on the server.
        r.playToServer(SetRotationPayload.TYPE,SetRotationPayload.CODEC,
                (p,ctx)->SetRotationPayload.handle(p,ctx));
        r.playToServer(SelectArmorVariantPayload.TYPE,SelectArmorVariantPayload.CODEC,
                (p,ctx)->SelectArmorVariantPayload.handle(p,ctx));
        r.playToServer(SignBrandedTagPayload.TYPE,SignBrandedTagPayload.CODEC,
                (p,ctx)->SignBrandedTagPayload.handle(p,ctx));
        r.playToServer(SetStructuralSteelSeatHeightPayload.TYPE,SetStructuralSteelSeatHeightPayload.CODEC,
                (p,ctx)->SetStructuralSteelSeatHeightPayload.handle(p,ctx));
        r.playToServer(UpdateAimingBindsPayload.TYPE,UpdateAimingBindsPayload.CODEC,
                (p,ctx)->UpdateAimingBindsPayload.handle(p,ctx));
        // These payloads name their codec STREAM_CODEC and their handler handleClient, unlike the
        // ones above.
        r.playToClient(EraContraptionPayload.TYPE,EraContraptionPayload.STREAM_CODEC,
                (p,ctx)->EraContraptionPayload.handleClient(p,ctx));
        r.playToClient(EraActivationPayload.TYPE,EraActivationPayload.STREAM_CODEC,
                (p,ctx)->EraActivationPayload.handleClient(p,ctx));
        r.playToClient(DynamicProtectionTierSyncPayload.TYPE,DynamicProtectionTierSyncPayload.STREAM_CODEC,
                (p,ctx)->DynamicProtectionTierSyncPayload.handleClient(p,ctx));
    }
}
