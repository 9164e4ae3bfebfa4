// Stand-in for Catnip's BaseConfigScreen (not the real class): a mod's config menu; opening it makes
// that mod the one its config entries belong to.
package net.createmod.catnip.config.ui;

import net.minecraft.client.gui.screens.Screen;

public class BaseConfigScreen extends ConfigScreen {
    protected final String modID;

    public BaseConfigScreen(Screen parent, String modID) {
        super(parent);
        this.modID = modID;
    }

    @Override
    protected void init() {
        super.init();
        ConfigScreen.modID = modID;
    }

    public String getModID() {
        return modID;
    }
}
