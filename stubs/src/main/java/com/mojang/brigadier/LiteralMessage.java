// Stand-in for Brigadier's LiteralMessage (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(final String string) { this.string = string; }

    @Override public String getString() { return string; }

    @Override public String toString() { return string; }
}
