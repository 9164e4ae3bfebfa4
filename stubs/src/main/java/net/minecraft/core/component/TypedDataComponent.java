// Stand-in for Minecraft's TypedDataComponent (not the real class): only what the arcon mod uses.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    @Override public String toString() { return type + "=>" + value; }
}
