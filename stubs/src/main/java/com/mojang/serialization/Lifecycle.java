// Stand-in for DataFixerUpper's Lifecycle (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");

    private final String name;

    private Lifecycle(final String name) { this.name = name; }

    public static Lifecycle stable() { return STABLE; }

    public static Lifecycle experimental() { return EXPERIMENTAL; }

    public static Lifecycle deprecated(final int since) { return new Lifecycle("Deprecated[" + since + "]"); }

    public Lifecycle add(final Lifecycle other) {
        if (this == EXPERIMENTAL || other == EXPERIMENTAL) return EXPERIMENTAL;
        return this == STABLE ? other : this;
    }

    @Override
    public String toString() { return name; }
}
