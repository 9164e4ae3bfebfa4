// Stand-in for Catnip's ConfigScreenList (not the real class): a list of config entries; entries
// keep their listeners, tooltip and annotations; drawing does nothing.
package net.createmod.catnip.config.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class ConfigScreenList {
    public final List<Entry> entries = new ArrayList<>();

    public void tick() {
        entries.forEach(Entry::tick);
    }

    public static abstract class Entry {
        protected final List<GuiEventListener> listeners = new ArrayList<>();
        protected Map<String, String> annotations = new HashMap<>();
        protected String path;

        protected Entry() {
        }

        public void tick() {
        }

        public List<? extends GuiEventListener> children() {
            return listeners;
        }

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            for (GuiEventListener listener : listeners)
                if (listener.mouseClicked(mouseX, mouseY, button))
                    return true;
            return false;
        }

        /**
         * This draws nothing and no entry class here overrides it, so labels never appear, unlike
         * Catnip, whose labelled entries draw their label.
         */
        public void render(GuiGraphics graphics, int index, int y, int x, int width, int height, int mouseX, int mouseY,
                           boolean hovered, float partialTicks) {
        }

        public String getPath() {
            return path;
        }
    }

    public static class LabeledEntry extends Entry {
        protected final Component label;
        protected List<Component> labelTooltip = new ArrayList<>();
        protected String unit = null;

        public LabeledEntry(String label) {
            this.label = Component.literal(label);
        }

        public Component getLabel() {
            return label;
        }

        public List<Component> getLabelTooltip() {
            return labelTooltip;
        }
    }
}
