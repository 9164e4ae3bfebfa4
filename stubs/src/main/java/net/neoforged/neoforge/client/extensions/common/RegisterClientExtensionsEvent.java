// Stand-in for NeoForge's RegisterClientExtensionsEvent (not the real class): registers client item
// extensions (read back through IClientItemExtensions.of).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            ClientExtensionsManager.ITEMS.put(item, extensions);
        }
    }

    public boolean isItemRegistered(Item item) {
        return ClientExtensionsManager.ITEMS.containsKey(item);
    }
}
