/*
 * The mixin config lists every mixin class of both parts once, in the common or the client list,
 * and every class it lists exists; its plugin is the mod's diagnostics plugin.
 */
package com.lordavan.create_armored_constructs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lordavan.create_armored_constructs.mixin.PackRepositoryMixin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;

class MixinConfigTest {

    @Test
    void listsEachMixinClassOnceAndOnlyExistingOnes() throws IOException, URISyntaxException {
        JsonObject config;
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/arcon.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        assertEquals("com.lordavan.create_armored_constructs.compat.ArconMixinDiagnostics", config.get("plugin").getAsString());
        List<String> listed = new ArrayList<>();
        for (String list : new String[] {"mixins", "client"}) {
            config.getAsJsonArray(list).forEach(e -> listed.add(pkg + "." + e.getAsString()));
        }
        assertEquals(listed.size(), Set.copyOf(listed).size(), "a mixin is listed twice");

        // Every compiled class under the mixin package that carries @Mixin (kept in the class
        // file only, so read with ASM).
        Path root = Path.of(PackRepositoryMixin.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve(pkg.replace('.', '/'));
        Set<String> found = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals("L" + Mixin.class.getName().replace('.', '/') + ";"))) {
                    found.add(node.name.replace('/', '.'));
                }
            }
        }
        assertEquals(found, new TreeSet<>(listed));
    }
}
