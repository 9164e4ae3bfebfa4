// Stand-in for Minecraft's TagEntry (not the real class): one entry of a tag file (element or #tag, required or optional).
package net.minecraft.tags;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

public class TagEntry {
    private final ResourceLocation id;
    private final boolean tag;
    private final boolean required;

    private TagEntry(ResourceLocation id, boolean tag, boolean required) {
        this.id = id;
        this.tag = tag;
        this.required = required;
    }

    public static TagEntry element(ResourceLocation id) { return new TagEntry(id, false, true); }
    public static TagEntry optionalElement(ResourceLocation id) { return new TagEntry(id, false, false); }
    public static TagEntry tag(ResourceLocation id) { return new TagEntry(id, true, true); }
    public static TagEntry optionalTag(ResourceLocation id) { return new TagEntry(id, true, false); }

    public ResourceLocation getId() { return id; }
    public boolean isTag() { return tag; }
    public boolean isRequired() { return required; }

    /** Adds what this entry stands for; false when a required element or tag is missing. */
    public <T> boolean build(Function<ResourceLocation, T> elements, Function<ResourceLocation, Collection<T>> tags, Consumer<T> out) {
        if (tag) {
            Collection<T> values = tags.apply(id);
            if (values == null) return !required;
            values.forEach(out);
        } else {
            T value = elements.apply(id);
            if (value == null) return !required;
            out.accept(value);
        }
        return true;
    }

    @Override public String toString() {
        String s = (tag ? "#" : "") + id;
        return required ? s : s + "?";
    }
}
