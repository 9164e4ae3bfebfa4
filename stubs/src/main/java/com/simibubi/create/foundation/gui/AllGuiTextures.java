// Stand-in for Create's AllGuiTextures (not the real enum): texture regions; drawing does nothing.
package com.simibubi.create.foundation.gui;

import com.simibubi.create.Create;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum AllGuiTextures implements ScreenElement {
    JEI_SLOT("jei/widgets", 18, 18),
    JEI_CHANCE_SLOT("jei/widgets", 20, 156, 18, 18),
    JEI_DOWN_ARROW("jei/widgets", 0, 21, 18, 14),
    JEI_LIGHT("jei/widgets", 0, 42, 52, 11),
    JEI_HEAT_BAR("jei/widgets", 0, 201, 169, 19),
    HOTSLOT_ARROW("widgets", 24, 51, 20, 12),
    HOTSLOT("widgets", 0, 68, 22, 22),
    HOTSLOT_ACTIVE("widgets", 0, 46, 22, 22),
    HOTSLOT_SUPER_ACTIVE("widgets", 27, 67, 24, 24),
    VALUE_SETTINGS_BAR_BG("value_settings", 75, 1, 1, 14);

    public final ResourceLocation location;
    private final int width, height, startX, startY;

    AllGuiTextures(String location, int width, int height) {
        this(location, 0, 0, width, height);
    }

    AllGuiTextures(String location, int startX, int startY, int width, int height) {
        this.location = Create.asResource("textures/gui/" + location + ".png");
        this.width = width;
        this.height = height;
        this.startX = startX;
        this.startY = startY;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getStartX() { return startX; }
    public int getStartY() { return startY; }

    /**
     * Draws nothing in this stub, whereas Create's enum blits this region of its texture at x, y.
     */
    @Override
    public void render(GuiGraphics graphics, int x, int y) {
    }
}
