// Stand-in for Minecraft's ResourceLocation (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.ResourceLocationException;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A namespaced id "namespace:path"; the namespace defaults to "minecraft". */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final String REALMS_NAMESPACE = "realms";

    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString).stable();
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(final String namespace, final String path) {
        this.namespace = namespace;
        this.path = path;
    }

    private static ResourceLocation createUntrusted(final String namespace, final String path) {
        if (!isValidNamespace(namespace)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation fromNamespaceAndPath(final String namespace, final String path) {
        return createUntrusted(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(final String path) { return createUntrusted(DEFAULT_NAMESPACE, path); }

    /** Parses "ns:path" or "path" (default namespace); throws ResourceLocationException when invalid. */
    public static ResourceLocation parse(final String location) { return bySeparator(location, NAMESPACE_SEPARATOR); }

    public static ResourceLocation bySeparator(final String location, final char separator) {
        final int i = location.indexOf(separator);
        if (i < 0) return createUntrusted(DEFAULT_NAMESPACE, location);
        final String path = location.substring(i + 1);
        return i == 0 ? createUntrusted(DEFAULT_NAMESPACE, path) : createUntrusted(location.substring(0, i), path);
    }

    /** Like parse, but returns null for invalid input. */
    public static ResourceLocation tryParse(final String location) { return tryBySeparator(location, NAMESPACE_SEPARATOR); }

    public static ResourceLocation tryBySeparator(final String location, final char separator) {
        // A null location gives null in this stub, where Minecraft's tryParse and tryBySeparator
        // read the string without a null check and throw.
        if (location == null) return null;
        final int i = location.indexOf(separator);
        final String namespace = i <= 0 ? DEFAULT_NAMESPACE : location.substring(0, i);
        final String path = i < 0 ? location : location.substring(i + 1);
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static ResourceLocation tryBuild(final String namespace, final String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static DataResult<ResourceLocation> read(final String location) {
        try {
            return DataResult.success(parse(location));
        } catch (final ResourceLocationException e) {
            return DataResult.error(() -> "Not a valid resource location: " + location + " " + e.getMessage());
        }
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    public ResourceLocation withPath(final String newPath) { return createUntrusted(namespace, newPath); }

    public ResourceLocation withPath(final java.util.function.UnaryOperator<String> pathOperator) { return withPath(pathOperator.apply(path)); }

    public ResourceLocation withPrefix(final String prefix) { return withPath(prefix + path); }

    public ResourceLocation withSuffix(final String suffix) { return withPath(path + suffix); }

    public String toLanguageKey() { return namespace + "." + path; }

    public String toLanguageKey(final String type) { return type + "." + toLanguageKey(); }

    public String toLanguageKey(final String type, final String key) { return toLanguageKey(type) + "." + key; }

    public String toDebugFileName() { return toString().replace('/', '_').replace(':', '_'); }

    public String toShortLanguageKey() { return namespace.equals(DEFAULT_NAMESPACE) ? path : toLanguageKey(); }

    @Override
    public String toString() { return namespace + NAMESPACE_SEPARATOR + path; }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(final ResourceLocation other) {
        final int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }

    public static boolean isAllowedInResourceLocation(final char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    public static boolean validPathChar(final char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.';
    }

    public static boolean validNamespaceChar(final char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.';
    }

    public static boolean isValidPath(final String path) {
        // A null path or namespace counts as invalid here, so creating from it throws
        // ResourceLocationException, where Minecraft's checks loop over the string and fail on
        // null with a NullPointerException.
        if (path == null) return false;
        for (int i = 0; i < path.length(); i++) if (!validPathChar(path.charAt(i))) return false;
        return true;
    }

    public static boolean isValidNamespace(final String namespace) {
        if (namespace == null) return false;
        for (int i = 0; i < namespace.length(); i++) if (!validNamespaceChar(namespace.charAt(i))) return false;
        return true;
    }
}
