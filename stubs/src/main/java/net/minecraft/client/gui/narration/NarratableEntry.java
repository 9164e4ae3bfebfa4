// Stand-in for Minecraft's NarratableEntry (not the real class).
package net.minecraft.client.gui.narration;

public interface NarratableEntry extends NarrationSupplier {
    NarrationPriority narrationPriority();

    default boolean isActive() { return true; }

    enum NarrationPriority {
        NONE,
        HOVERED,
        FOCUSED;

        public boolean isTerminal() { return this == FOCUSED; }
    }
}
