// Stand-in helper (not a Minecraft class): a ResourceManager reading data/<ns>/<path> or assets/<ns>/<path>
// from the class path (directories and jars). Later class path entries have lower priority.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class ClasspathResourceManager implements ResourceManager {
    private final PackType type;
    private final ClassLoader loader;
    private final List<PackResources> packs = new ArrayList<>();
    /** Stacks in priority order: lowest first, the winning resource last. */
    private Map<ResourceLocation, List<Resource>> index;

    public ClasspathResourceManager(PackType type) { this(type, Thread.currentThread().getContextClassLoader()); }

    public ClasspathResourceManager(PackType type, ClassLoader loader) {
        this.type = type;
        this.loader = loader != null ? loader : ClasspathResourceManager.class.getClassLoader();
    }

    public static ClasspathResourceManager serverData() { return new ClasspathResourceManager(PackType.SERVER_DATA); }
    public static ClasspathResourceManager clientResources() { return new ClasspathResourceManager(PackType.CLIENT_RESOURCES); }

    public PackType type() { return type; }

    /** Forgets the scanned files, so the next call scans the class path again. */
    public synchronized void rescan() { index = null; packs.clear(); }

    private synchronized Map<ResourceLocation, List<Resource>> index() {
        if (index == null) index = scan();
        return index;
    }

    private Map<ResourceLocation, List<Resource>> scan() {
        String dir = type.getDirectory();
        Set<Path> roots = new LinkedHashSet<>();
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(File.pathSeparator)) {
            if (!entry.isBlank()) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        try {
            Enumeration<URL> urls = loader.getResources(dir);
            while (urls.hasMoreElements()) {
                Path root = rootOf(urls.nextElement(), dir);
                if (root != null) roots.add(root);
            }
            urls = loader.getResources(dir + "/");
            while (urls.hasMoreElements()) {
                Path root = rootOf(urls.nextElement(), dir);
                if (root != null) roots.add(root);
            }
        } catch (IOException ignored) {
        }
        Map<ResourceLocation, List<Resource>> result = new LinkedHashMap<>();
        List<Path> ordered = new ArrayList<>(roots);
        Collections.reverse(ordered);
        for (Path root : ordered) {
            PackResources pack = new RootPack(root.getFileName() == null ? root.toString() : root.getFileName().toString());
            packs.add(pack);
            if (Files.isDirectory(root)) scanDirectory(root, dir, pack, result);
            else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) scanJar(root, dir, pack, result);
        }
        Collections.reverse(packs);
        return result;
    }

    private static Path rootOf(URL url, String dir) {
        try {
            if ("file".equals(url.getProtocol())) {
                Path p = Paths.get(url.toURI()).toAbsolutePath().normalize();
                return p.getParent();
            }
            if ("jar".equals(url.getProtocol())) {
                URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                return Paths.get(jar.toURI()).toAbsolutePath().normalize();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void scanDirectory(Path root, String dir, PackResources pack, Map<ResourceLocation, List<Resource>> out) {
        Path base = root.resolve(dir);
        if (!Files.isDirectory(base)) return;
        try (Stream<Path> files = Files.walk(base)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                Path rel = base.relativize(file);
                if (rel.getNameCount() < 2) return;
                String ns = rel.getName(0).toString();
                String path = rel.subpath(1, rel.getNameCount()).toString().replace(File.separatorChar, '/');
                ResourceLocation id = id(ns, path);
                if (id != null) out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, () -> Files.newInputStream(file)));
            });
        } catch (IOException ignored) {
        }
    }

    private static void scanJar(Path jarPath, String dir, PackResources pack, Map<ResourceLocation, List<Resource>> out) {
        URI jarUri = jarPath.toUri();
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            List<String> names = new ArrayList<>();
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                if (!e.isDirectory() && e.getName().startsWith(dir + "/")) names.add(e.getName());
            }
            Collections.sort(names);
            for (String name : names) {
                String rest = name.substring(dir.length() + 1);
                int slash = rest.indexOf('/');
                if (slash <= 0) continue;
                ResourceLocation id = id(rest.substring(0, slash), rest.substring(slash + 1));
                if (id == null) continue;
                out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, () -> openJarEntry(jarUri, name)));
            }
        } catch (IOException ignored) {
        }
    }

    private static InputStream openJarEntry(URI jar, String entry) throws IOException {
        JarFile file = new JarFile(new File(jar));
        JarEntry e = file.getJarEntry(entry);
        if (e == null) { file.close(); throw new IOException("Missing " + entry + " in " + jar); }
        InputStream in = file.getInputStream(e);
        return new java.io.FilterInputStream(in) {
            @Override public void close() throws IOException { try { super.close(); } finally { file.close(); } }
        };
    }

    private static ResourceLocation id(String ns, String path) {
        try {
            return ResourceLocation.tryBuild(ns, path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override public Set<String> getNamespaces() {
        Set<String> set = new TreeSet<>();
        for (ResourceLocation id : index().keySet()) set.add(id.getNamespace());
        return set;
    }

    @Override public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = index().get(location);
        return stack == null || stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = index().get(location);
        return stack == null ? List.of() : List.copyOf(stack);
    }

    @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>(ClasspathResourceManager::compare);
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        // A trailing slash is accepted here, while Minecraft's resource managers reject it with an
        // IllegalArgumentException.
        String prefix = path.endsWith("/") ? path : path + "/";
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>(ClasspathResourceManager::compare);
        index().forEach((id, stack) -> {
            if (!stack.isEmpty() && id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, List.copyOf(stack));
        });
        return out;
    }

    private static int compare(ResourceLocation a, ResourceLocation b) {
        int c = a.getNamespace().compareTo(b.getNamespace());
        return c != 0 ? c : a.getPath().compareTo(b.getPath());
    }

    @Override public Stream<PackResources> listPacks() { index(); return new ArrayList<>(packs).stream(); }

    private record RootPack(String packId) implements PackResources {}
}
