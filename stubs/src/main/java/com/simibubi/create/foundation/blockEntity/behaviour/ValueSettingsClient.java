// Stand-in for Create's ValueSettingsClient (not the real class): keeps the last hover tip shown
// (for a few ticks) so it can be read back.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ValueSettingsClient {
    private List<Component> lastHoverTip = List.of();
    private int hoverTicks;

    public void showHoverTip(List<? extends Component> tip) {
        lastHoverTip = new ArrayList<>(tip);
        hoverTicks = 6;
    }

    public void tick() {
        if (hoverTicks > 0 && --hoverTicks == 0) lastHoverTip = List.of();
    }

    public List<Component> getLastHoverTip() {
        return lastHoverTip;
    }

    public int getHoverTicks() {
        return hoverTicks;
    }
}
