// Stand-in for Minecraft's EndTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;

public class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public byte getId() { return TAG_END; }

    @Override public EndTag copy() { return this; }

    @Override public void write(final DataOutput output) {}

    @Override public String getAsString() { return ""; }

    @Override public String toString() { return "END"; }
}
