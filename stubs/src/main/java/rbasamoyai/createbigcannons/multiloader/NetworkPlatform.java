// Stand-in for CBC's NetworkPlatform (not the real class): no real network; sent packets are kept in order for inspection.
package rbasamoyai.createbigcannons.multiloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.world.entity.Entity;
import rbasamoyai.createbigcannons.network.RootPacket;

public final class NetworkPlatform {
    public record Sent(RootPacket packet, Entity trackedEntity) {
    }

    private static final List<Sent> SENT = new CopyOnWriteArrayList<>();

    private NetworkPlatform() {
    }

    public static void sendToClientTracking(RootPacket packet, Entity entity) {
        SENT.add(new Sent(packet, entity));
    }

    public static List<Sent> getSentPackets() {
        return List.copyOf(SENT);
    }

    public static void clearSentPackets() {
        SENT.clear();
    }
}
