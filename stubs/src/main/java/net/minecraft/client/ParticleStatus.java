// Stand-in for Minecraft's ParticleStatus (not the real class).
package net.minecraft.client;

/**
 * byId wraps any id into range, so -1 gives MINIMAL and 3 gives ALL.
 */
public enum ParticleStatus {
    ALL(0, "options.particles.all"),
    DECREASED(1, "options.particles.decreased"),
    MINIMAL(2, "options.particles.minimal");

    private final int id;
    private final String key;

    ParticleStatus(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() { return id; }
    public String getKey() { return key; }

    public static ParticleStatus byId(int id) {
        return values()[Math.floorMod(id, values().length)];
    }
}
