// Stand-in for NeoForge's ClientExtensionsManager (not the real class): keeps registered client item extensions.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new ConcurrentHashMap<>();

    private ClientExtensionsManager() {
    }

    public static void clear() {
        ITEMS.clear();
    }
}
