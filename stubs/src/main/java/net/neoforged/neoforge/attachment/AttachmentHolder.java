// Stand-in for NeoForge's AttachmentHolder (not the real class): keeps data attachments in a map and
// (de)serializes the serializable ones under their registry ids.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private Map<AttachmentType<?>, Object> attachments;

    public AttachmentHolder() {
    }

    /** The holder passed to attachment default factories (this object). */
    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    private Map<AttachmentType<?>, Object> attachments() {
        if (attachments == null) {
            attachments = new IdentityHashMap<>(4);
        }
        return attachments;
    }

    @Override
    public final boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        // NeoForge's holder also throws IllegalArgumentException here for an attachment type that
        // is not in the attachment type registry; this stub only checks for null, so an
        // unregistered type still gets its default created and kept.
        Objects.requireNonNull(type);
        T value = (T) attachments().get(type);
        if (value == null) {
            value = type.createDefault(getExposedHolder());
            attachments().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(type);
        Objects.requireNonNull(data);
        return (T) attachments().put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        Objects.requireNonNull(type);
        return attachments == null ? null : (T) attachments.remove(type);
    }

    /** Writes every serializable attachment under its registry id, or returns null if there is none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) {
            return null;
        }
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType type = entry.getKey();
            if (type.serializer == null) {
                continue;
            }
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) {
                continue;
            }
            Tag written = type.serializer.write(entry.getValue(), provider);
            if (written != null) {
                if (tag == null) {
                    tag = new CompoundTag();
                }
                tag.put(id.toString(), written);
            }
        }
        return tag;
    }

    /** Reads attachments written by {@link #serializeAttachments}; unknown ids are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            // Unknown or unparsable ids are skipped silently in this stub, whereas NeoForge logs
            // an error for each unknown attachment before skipping it.
            if (id == null || !NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(id)) {
                continue;
            }
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type.serializer == null) {
                continue;
            }
            Object value = ((IAttachmentSerializer) type.serializer).read(getExposedHolder(), tag.get(key), provider);
            if (value != null) {
                attachments().put(type, value);
            }
        }
    }
}
