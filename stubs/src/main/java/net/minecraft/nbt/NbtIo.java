// Stand-in for Minecraft's NbtIo (not the real class): reads and writes the binary NBT format.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(final Path path, final NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(final InputStream stream, final NbtAccounter accounter) throws IOException {
        // The decompressing stream is left open after reading; Minecraft's version reads inside
        // try-with-resources, so the given stream is closed when it returns.
        final DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        return read(in, accounter);
    }

    public static void writeCompressed(final CompoundTag tag, final Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(final CompoundTag tag, final OutputStream stream) throws IOException {
        final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
        write(tag, out);
        out.flush();
        out.close();
    }

    public static CompoundTag read(final DataInput input) throws IOException { return read(input, NbtAccounter.unlimitedHeap()); }

    /** Reads a named root tag that must be a compound. */
    public static CompoundTag read(final DataInput input, final NbtAccounter accounter) throws IOException {
        final byte type = input.readByte();
        // A leading end byte gives an empty compound in this stub, whereas Minecraft reads it as
        // an end tag and then throws the root-must-be-a-compound IOException.
        if (type == Tag.TAG_END) return new CompoundTag();
        input.readUTF();
        final Tag tag = readPayload(type, input, accounter, 0);
        if (tag instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    /** Writes a named root tag (empty name). */
    public static void write(final CompoundTag tag, final DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        output.writeUTF("");
        tag.write(output);
    }

    /** Writes a tag as its type id followed by the payload (the network form). */
    public static void writeAnyTag(final Tag tag, final DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) tag.write(output);
    }

    public static void writeUnnamedTag(final Tag tag, final DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            output.writeUTF("");
            tag.write(output);
        }
    }

    public static Tag readAnyTag(final DataInput input, final NbtAccounter accounter) throws IOException {
        final byte type = input.readByte();
        return type == Tag.TAG_END ? EndTag.INSTANCE : readPayload(type, input, accounter, 0);
    }

    public static Tag readPayload(final byte type, final DataInput in, final NbtAccounter accounter, final int depth) throws IOException {
        // Too deep a nesting gives an IOException in this stub; Minecraft tracks depth in its
        // NbtAccounter and throws an unchecked exception from there instead.
        if (depth > Tag.MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + Tag.MAX_DEPTH);
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: accounter.accountBytes(9); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(10); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(12); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(16); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(12); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(16); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: {
                final String s = in.readUTF();
                accounter.accountBytes(36 + 2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_BYTE_ARRAY: {
                final int n = in.readInt();
                accounter.accountBytes(24 + n);
                final byte[] a = new byte[n];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                final int n = in.readInt();
                accounter.accountBytes(24 + 4L * n);
                final int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                final int n = in.readInt();
                accounter.accountBytes(24 + 8L * n);
                final long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                final byte elementType = in.readByte();
                final int n = in.readInt();
                accounter.accountBytes(37 + 4L * n);
                if (elementType == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                final List<Tag> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(readPayload(elementType, in, accounter, depth + 1));
                return new ListTag(list, n == 0 ? Tag.TAG_END : elementType);
            }
            case Tag.TAG_COMPOUND: {
                accounter.accountBytes(48);
                final Map<String, Tag> map = new HashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    final String key = in.readUTF();
                    accounter.accountBytes(28 + 2L * key.length());
                    map.put(key, readPayload(t, in, accounter, depth + 1));
                }
                return new CompoundTag(map);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
