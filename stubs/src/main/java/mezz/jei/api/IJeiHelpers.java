// Stand-in for JEI's IJeiHelpers (not the real class).
package mezz.jei.api;

import mezz.jei.api.helpers.IGuiHelper;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
