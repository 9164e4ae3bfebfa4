// Stand-in for FML's LoadingModList (not the real class): the mods known at load time, settable.
package net.neoforged.fml.loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

public class LoadingModList {
    private static LoadingModList instance = new LoadingModList();

    private final List<ModInfo> mods = new CopyOnWriteArrayList<>();

    public static LoadingModList get() {
        return instance;
    }

    public static void set(LoadingModList list) {
        instance = list;
    }

    public List<ModInfo> getMods() {
        return mods;
    }

    public void addMod(ModInfo info) {
        mods.add(info);
    }

    /**
     * Gives the ModInfo, not FML's mod file info; unknown ids give null.
     */
    public ModInfo getModFileById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst().orElse(null);
    }
}
