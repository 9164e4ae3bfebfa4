// Stand-in for NeoForge's TagsUpdatedEvent (not the real class): tags were (re)loaded.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final RegistryAccess registryAccess;
    private final UpdateCause updateCause;
    private final boolean integratedServer;

    /**
     * Here the connection counts as not integrated, so shouldUpdateStaticData gives true for
     * either cause.
     */
    public TagsUpdatedEvent(RegistryAccess registryAccess, UpdateCause updateCause) {
        this(registryAccess, updateCause, false);
    }

    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean fromClientPacket, boolean isIntegratedServerConnection) {
        this(registryAccess, fromClientPacket ? UpdateCause.CLIENT_PACKET_RECEIVED : UpdateCause.SERVER_DATA_LOAD, isIntegratedServerConnection);
    }

    private TagsUpdatedEvent(RegistryAccess registryAccess, UpdateCause updateCause, boolean integratedServer) {
        this.registryAccess = registryAccess;
        this.updateCause = updateCause;
        this.integratedServer = integratedServer;
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }

    public UpdateCause getUpdateCause() {
        return updateCause;
    }

    public boolean shouldUpdateStaticData() {
        return updateCause == UpdateCause.SERVER_DATA_LOAD || !integratedServer;
    }

    public enum UpdateCause {
        SERVER_DATA_LOAD,
        CLIENT_PACKET_RECEIVED
    }
}
