/*
 * Client-side handlers for protection changes on contraptions. refreshProfiles marks every
 * rendered chunk as changed so block models redraw. apply writes a received block state and tag
 * into a contraption entity's block map, resets its client contraption and plays the effect. On
 * logout it clears the protection data, telling it whether a player existed and whether a server
 * runs in this process.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraContraptionPayload;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public final class EraContraptionClient {
    private EraContraptionClient() {
    }

    public static void refreshProfiles() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        // allChanged discards all chunk render data, so every block model is rebuilt.
        minecraft.levelRenderer.allChanged();
    }

    public static void apply(EraContraptionPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        // Payloads that arrive with no level loaded or with a null tag are ignored.
        if (level == null || payload.tag() == null) return;
        if (level.getEntity(payload.entityId()) instanceof AbstractContraptionEntity contraption
                && contraption.getContraption() != null) {
            // Replaces the entry at that contraption-local position, using the same position as
            // both the key and the block info position.
            contraption.getContraption().getBlocks().put(payload.pos(), new StructureTemplate.StructureBlockInfo(payload.pos(), payload.state(), payload.tag()));
            contraption.getContraption().resetClientContraption();
            // The effect plays only when the entity was found and has a contraption.
            EraEffects.play(payload.effect());
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // getCurrentServer is non-null only while an integrated server is running in this client.
        DynamicProtectionData.clearAfterClientDisconnect(event.getPlayer() != null, ServerLifecycleHooks.getCurrentServer() != null);
    }
}
