// Stand-in for JEI's JeiHelpers (not the real class).
package mezz.jei.library.helpers;

import mezz.jei.api.IJeiHelpers;
import mezz.jei.api.helpers.IGuiHelper;

public class JeiHelpers implements IJeiHelpers {
    private final IGuiHelper guiHelper;

    public JeiHelpers() {
        this(new GuiHelper());
    }

    public JeiHelpers(IGuiHelper guiHelper) {
        this.guiHelper = guiHelper;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return guiHelper;
    }
}
