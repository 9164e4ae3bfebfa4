// Stand-in for FML's ModInfo (not the real class): a mod id with its version.
package net.neoforged.fml.loading.moddiscovery;

public class ModInfo {
    private final String modId;
    private final String version;

    public ModInfo(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    /** The real type is maven's ArtifactVersion; its toString() is the version text, as here. */
    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return modId + "@" + version;
    }
}
