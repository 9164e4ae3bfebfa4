// Stand-in for Minecraft's GameRules (not the real class): only what the arcon mod uses.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Game rules with their vanilla defaults; each GameRules instance keeps its own values. */
public class GameRules {
    /**
     * Holds twenty rules, and each instance builds fresh values from TYPES in its constructor.
     * Unlike vanilla, registering gives no error on a duplicate id, and TYPES keeps registration
     * order instead of sorting by id.
     */
    private static final Map<Key<?>, Function<GameRules, ? extends Value<?>>> TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_DOFIRETICK = registerBool("doFireTick", Category.UPDATES, true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = registerBool("mobGriefing", Category.MOBS, true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = registerBool("keepInventory", Category.PLAYER, false);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = registerBool("doMobSpawning", Category.SPAWNING, true);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = registerBool("doMobLoot", Category.DROPS, true);
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = registerBool("doTileDrops", Category.DROPS, true);
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = registerBool("doEntityDrops", Category.DROPS, true);
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = registerBool("naturalRegeneration", Category.PLAYER, true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = registerBool("doDaylightCycle", Category.UPDATES, true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = registerBool("doWeatherCycle", Category.UPDATES, true);
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = registerBool("showDeathMessages", Category.CHAT, true);
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = registerBool("sendCommandFeedback", Category.CHAT, true);
    public static final Key<BooleanValue> RULE_FALL_DAMAGE = registerBool("fallDamage", Category.PLAYER, true);
    public static final Key<BooleanValue> RULE_FIRE_DAMAGE = registerBool("fireDamage", Category.PLAYER, true);
    public static final Key<BooleanValue> RULE_BLOCK_EXPLOSION_DROP_DECAY = registerBool("blockExplosionDropDecay", Category.DROPS, true);
    public static final Key<BooleanValue> RULE_MOB_EXPLOSION_DROP_DECAY = registerBool("mobExplosionDropDecay", Category.DROPS, true);
    public static final Key<BooleanValue> RULE_TNT_EXPLOSION_DROP_DECAY = registerBool("tntExplosionDropDecay", Category.DROPS, false);
    public static final Key<IntegerValue> RULE_RANDOMTICKING = registerInt("randomTickSpeed", Category.UPDATES, 3);
    public static final Key<IntegerValue> RULE_MAX_ENTITY_CRAMMING = registerInt("maxEntityCramming", Category.MOBS, 24);
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = registerInt("spawnRadius", Category.PLAYER, 10);

    private final Map<Key<?>, Value<?>> rules = new IdentityHashMap<>();

    public GameRules() {
        for (Map.Entry<Key<?>, Function<GameRules, ? extends Value<?>>> e : TYPES.entrySet()) {
            rules.put(e.getKey(), e.getValue().apply(this));
        }
    }

    private static Key<BooleanValue> registerBool(String id, Category category, boolean def) {
        Key<BooleanValue> key = new Key<>(id, category);
        TYPES.put(key, rules -> new BooleanValue(def));
        return key;
    }

    private static Key<IntegerValue> registerInt(String id, Category category, int def) {
        Key<IntegerValue> key = new Key<>(id, category);
        TYPES.put(key, rules -> new IntegerValue(def));
        return key;
    }

    public static Map<Key<?>, ?> keys() { return Collections.unmodifiableMap(TYPES); }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) { return (T) rules.get(key); }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public GameRules copy() {
        GameRules copy = new GameRules();
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) copy.rules.get(e.getKey()).copyFrom(e.getValue());
        return copy;
    }

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() { return id; }

        public Category getCategory() { return category; }

        public String getDescriptionId() { return "gamerule." + id; }

        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();

        public abstract int getCommandResult();

        abstract void copyFrom(Value<?> other);

        @Override public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }

        /**
         * Ignores the server and runs no change callback, unlike vanilla, where a non-null server
         * makes the rule's listener run.
         */
        public void set(boolean value, @Nullable MinecraftServer server) { this.value = value; }

        @Override public String serialize() { return Boolean.toString(value); }

        @Override public int getCommandResult() { return value ? 1 : 0; }

        @Override void copyFrom(Value<?> other) { this.value = ((BooleanValue) other).value; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        public int get() { return value; }

        /**
         * As with BooleanValue.set, the server argument is ignored and no change callback runs.
         */
        public void set(int value, @Nullable MinecraftServer server) { this.value = value; }

        @Override public String serialize() { return Integer.toString(value); }

        @Override public int getCommandResult() { return value; }

        @Override void copyFrom(Value<?> other) { this.value = ((IntegerValue) other).value; }
    }
}
