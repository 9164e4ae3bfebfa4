// Stand-in for Minecraft's NbtAccounter (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

/** Counts bytes read from binary NBT and refuses data above the quota. */
public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(final long quota) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    public static NbtAccounter create(final long quota) { return new NbtAccounter(quota); }

    public void accountBytes(final long bytes) {
        usage += bytes;
        if (usage > quota) throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }

    public long getUsage() { return usage; }
}
