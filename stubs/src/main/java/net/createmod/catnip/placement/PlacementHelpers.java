// Stand-in for Catnip's PlacementHelpers (not the real class): keeps registered helpers by id.
package net.createmod.catnip.placement;

import java.util.ArrayList;
import java.util.List;

public class PlacementHelpers {
    private static final List<IPlacementHelper> helpers = new ArrayList<>();

    public static synchronized int register(IPlacementHelper helper) {
        helpers.add(helper);
        return helpers.size() - 1;
    }

    public static synchronized IPlacementHelper get(int id) {
        if (id < 0 || id >= helpers.size())
            throw new ArrayIndexOutOfBoundsException("id " + id + " for placement helper not known");
        return helpers.get(id);
    }

    public static synchronized List<IPlacementHelper> all() {
        return List.copyOf(helpers);
    }
}
