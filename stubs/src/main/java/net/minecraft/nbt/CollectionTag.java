// Stand-in for Minecraft's CollectionTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    protected CollectionTag() {}

    /** Type id of the elements. */
    public abstract byte getElementType();

    /** Sets the element if the tag fits this collection; returns whether it did. */
    public abstract boolean setTag(int index, Tag tag);

    /** Inserts the element if the tag fits this collection; returns whether it did. */
    public abstract boolean addTag(int index, Tag tag);
}
