/*
 * The rotation payload's wire form: a quarter-turn index that round-trips, and any number a client
 * puts on the wire decodes to 0..3.
 */
package com.lordavan.create_armored_constructs.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class SetRotationPayloadTest {

    /**
     * Writes a bare VarInt and skips the payload's encoder, the way an arbitrary client could, so
     * decoding shows how out-of-range numbers are folded.
     */
    private static int decodeWire(int raw) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        buf.writeVarInt(raw);
        return SetRotationPayload.CODEC.decode(buf).rotation();
    }

    @Test
    void rotationRoundTripsAndWireValuesAreFoldedIntoAQuarterTurn() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        SetRotationPayload.CODEC.encode(buf, new SetRotationPayload(3));
        assertEquals(new SetRotationPayload(3), SetRotationPayload.CODEC.decode(buf));
        // No readable bytes left after decoding means the codec reads exactly what it wrote.
        assertEquals(0, buf.readableBytes());
        // The wire value is folded into 0..3 modulo 4: 5 gives 1, -2 gives -2 + 4 = 2, and
        // Integer.MAX_VALUE (2^31 - 1) leaves remainder 3.
        assertEquals(1, decodeWire(5));
        assertEquals(2, decodeWire(-2));
        assertEquals(3, decodeWire(Integer.MAX_VALUE));
    }
}
