// Stand-in for Minecraft's NarrationElementOutput (not the real class).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);

    /**
     * Adds each component on its own; Minecraft's adds them as one entry.
     */
    default void add(NarratedElementType type, Component... contents) {
        for (Component c : contents) add(type, c);
    }

    default void add(NarratedElementType type, String contents) {
        add(type, Component.literal(contents));
    }

    NarrationElementOutput nest();
}
