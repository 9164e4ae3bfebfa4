/*
 * Id lists edited on the client travel to the server as text (the config packet mixin encodes and
 * decodes them): what is encoded decodes to the same list, and oversized or invalid input is
 * refused on both sides.
 */
package com.lordavan.create_armored_constructs.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParseException;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigIdListCodecTest {

    @Test
    void listsRoundTripAndBadInputIsRefused() {
        List<String> ids = List.of("minecraft:iron_bars", "create:fluid_pipe", "arcon:blowout_panel");
        assertEquals(ids, ConfigIdListCodec.decode(ConfigIdListCodec.encode(ids)));
        assertEquals(List.of(), ConfigIdListCodec.decode(ConfigIdListCodec.encode(List.of())));
        assertEquals(ids, ConfigIdListCodec.fromLines("minecraft:iron_bars\r\n\n  create:fluid_pipe \rarcon:blowout_panel\n"));

        // Ids are checked on both ends of the packet and in the editor.
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.encode(List.of("minecraft:iron_bars", "Bad Id")));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.encode(List.of(5)));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.decode("[\"Bad Id\"]"));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.decode("[\"a:b\", 5]"));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.decode("{\"a\": \"b:c\"}"));
        assertThrows(JsonParseException.class, () -> ConfigIdListCodec.decode("[\"a:b\""));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.fromLines("a:b\nNot An Id"));

        // At most 1024 entries, and at most 32767 characters of text either way.
        List<String> many = Collections.nCopies(ConfigIdListCodec.MAX_ENTRIES, "a:b");
        assertEquals(many, ConfigIdListCodec.decode(ConfigIdListCodec.encode(many)));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.encode(Collections.nCopies(1025, "a:b")));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.fromLines("a:b\n".repeat(1025)));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.encode(List.of("a:" + "b".repeat(32762))));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.fromLines(" ".repeat(32768)));
        assertThrows(IllegalArgumentException.class, () -> ConfigIdListCodec.decode(" ".repeat(32768)));
    }
}
