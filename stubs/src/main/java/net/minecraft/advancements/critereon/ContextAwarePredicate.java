// Stand-in for Minecraft's ContextAwarePredicate (not the real class): kept as raw data, always matches (no loot conditions here).
package net.minecraft.advancements.critereon;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import net.minecraft.server.level.ServerPlayer;

public final class ContextAwarePredicate {
    public static final ContextAwarePredicate ANY = new ContextAwarePredicate(null);

    public static final Codec<ContextAwarePredicate> CODEC = new Codec<>() {
        @Override public <T> DataResult<Pair<ContextAwarePredicate, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new ContextAwarePredicate(new Dynamic<>(ops, input)), ops.empty()));
        }
        @Override public <T> DataResult<T> encode(ContextAwarePredicate input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(input.raw == null ? ops.emptyList() : input.raw.convert(ops).getValue());
        }
    };

    private final Dynamic<?> raw;

    private ContextAwarePredicate(Dynamic<?> raw) { this.raw = raw; }

    /** The conditions are not evaluated by the stand-in. */
    public boolean matches(ServerPlayer player) { return true; }
}
