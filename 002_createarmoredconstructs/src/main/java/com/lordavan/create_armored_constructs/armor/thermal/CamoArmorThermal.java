/*
 * Tracks heat and corrosion separately for each camouflage material slot of a block entity and
 * paints the resulting damaged look back into that slot. slots() finds the slots through the
 * Copycats, Create copycat or FramedBlocks adapters, and entry() looks up or creates each slot's
 * record in the entity's CAMO_STORE attachment. wake() reports whether any slot still needs
 * ticking, scorch() applies an outside heat dose, and advance() steps each record through
 * ArmorThermalIntegrator and returns the next tick delay. Slot updates run with UPDATING set, so
 * materialChanged, which otherwise drops a part's stored record, ignores changes made here.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.compat.CopycatsThermalMaterials;
import com.lordavan.create_armored_constructs.compat.FramedThermalMaterials;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/** Resolves per-part camouflage materials and persists their independent thermal records. */
public final class CamoArmorThermal {
    /**
     * One camouflage material of a block entity: key names the part in the store, update writes a
     * new visual back, initialDamage (if set) seeds a fresh record, and persist receives the
     * record after it changes.
     */
    public record Slot(String key, BlockState material, ItemStack consumed, Consumer<BlockState> update,
                       ArmorThermalRecord initialDamage, Consumer<ArmorThermalRecord> persist) {
        /**
         * Form with no seed record; its persist writes the damage onto the consumed stack, and
         * only when that stack carries armor damage.
         */
        public Slot(String key, BlockState material, ItemStack consumed, Consumer<BlockState> update) {
            this(key, material, consumed, update, null, damage -> {
                if (ArmorDamage.applies(consumed)) ArmorDamage.write(consumed, damage);
            });
        }
    }

    /**
     * Set on the server thread only while a slot's update callback runs; materialChanged reads it
     * so that changes made from inside this class do not discard their own records.
     */
    private static final ThreadLocal<Boolean> UPDATING = new ThreadLocal<>();

    private CamoArmorThermal() {}

    /** Converts a placed visual plus optional item-owned damage into live thermal-armor display state. */
    public static BlockState materialFromItem(BlockState state, ItemStack stack) {
        // Hull armor takes its variant from the item's selection before any damage is applied.
        if (state.getBlock() instanceof HullArmorBlock) {
            state = state.setValue(HullArmorBlock.VARIANT, ArmorVariantSelection.get(stack));
        }
        // Damage is carried over only when both the placed state and the stack take armor damage;
        // otherwise the state is returned as it is.
        return ArmorDamage.applies(state) && ArmorDamage.applies(stack)
                ? ThermalHullArmorBlock.visual(state, ArmorDamage.read(stack)) : state;
    }

    /** Camouflage colour matching must not treat differently damaged blocks as interchangeable. */
    public static boolean matchingMaterial(BlockState first, BlockState second) {
        if (first.getBlock() != second.getBlock()) return false;
        if (first.getBlock() instanceof HullArmorBlock && !first.getValue(HullArmorBlock.VARIANT)
                .equals(second.getValue(HullArmorBlock.VARIANT))) return false;
        // Parsed as !applies || (scale && rust && pattern all equal), so states that take no armor
        // damage match on block and variant alone.
        return !ArmorDamage.applies(first) || first.getValue(ThermalHullArmorBlock.SCALE).equals(second.getValue(ThermalHullArmorBlock.SCALE))
                && first.getValue(ThermalHullArmorBlock.RUST).equals(second.getValue(ThermalHullArmorBlock.RUST))
                && first.getValue(ThermalHullArmorBlock.PATTERN).equals(second.getValue(ThermalHullArmorBlock.PATTERN));
    }

    /**
     * Adapters are tried in order: Copycats first, where null means it does not handle this
     * entity, then Create's single-material copycat, then FramedBlocks; an entity matching none,
     * or a null entity, gets no slots.
     */
    public static List<Slot> slots(BlockEntity entity) {
        if (entity == null) return List.of();
        if (ModList.get().isLoaded("copycats")) {
            var copycats = CopycatsThermalMaterials.slots(entity);
            if (copycats != null) return copycats;
        }
        // A Create copycat yields one slot keyed "material", and none when its material takes no
        // armor damage.
        if (entity instanceof CopycatBlockEntity copycat) {
            return ArmorDamage.applies(copycat.getMaterial()) ? List.of(new Slot("material", copycat.getMaterial(),
                    copycat.getConsumedItem(), copycat::setMaterial)) : List.of();
        }
        if (ModList.get().isLoaded("framedblocks")) return FramedThermalMaterials.slots(entity);
        return List.of();
    }

    public static void loaded(BlockEntity entity) {
        if (entity.getLevel() instanceof ServerLevel level) ArmorThermalSystem.wake(level, entity.getBlockPos());
    }

    /**
     * Drops the part's stored record so that the next wake rebuilds it from the new material.
     */
    public static void materialChanged(BlockEntity entity, String part) {
        if (Boolean.TRUE.equals(UPDATING.get())) return;
        if (!(entity.getLevel() instanceof ServerLevel level)) return;
        // Off the server thread the call is deferred, and the deferred run is skipped if another
        // block entity has taken the position by then.
        if (!level.getServer().isSameThread()) {
            ArmorThermalSystem.defer(level, () -> {
                if (level.getBlockEntity(entity.getBlockPos()) == entity) materialChanged(entity, part);
            });
            return;
        }
        if (entity.hasData(ArmorThermalRegistry.CAMO_STORE)) {
            var store = entity.getData(ArmorThermalRegistry.CAMO_STORE);
            store.parts.remove(part);
            if (store.parts.isEmpty()) entity.removeData(ArmorThermalRegistry.CAMO_STORE);
        }
        ArmorThermalSystem.wake(level, entity.getBlockPos());
    }

    private static ArmorThermalRecord initial(Slot slot) {
        // The seed record goes through save and load, so the new entry gets its own record instead
        // of sharing the slot's.
        if (slot.initialDamage() != null) return ArmorThermalRecord.load(slot.initialDamage().save());
        // Item damage is used only when the consumed stack is the material block's own item;
        // otherwise the damage is derived from the visual state.
        return ArmorDamage.applies(slot.consumed()) && slot.consumed().is(slot.material().getBlock().asItem())
                ? ArmorDamage.read(slot.consumed()) : ArmorDamage.fromState(slot.material());
    }

    /**
     * Returns the slot's stored entry, creating it if needed; with contact false, no heat source
     * and zero scale it returns null, so undamaged camo with no heat source gets no record.
     */
    private static CamoThermalStore.Entry entry(BlockEntity entity, Slot slot, boolean contact, double source) {
        CamoThermalStore store = entity.hasData(ArmorThermalRegistry.CAMO_STORE)
                ? entity.getData(ArmorThermalRegistry.CAMO_STORE) : null;
        var entry = store == null ? null : store.parts.get(slot.key());
        // A stored visual that differs from the slot's current material (BlockState instances are
        // compared by identity) means the camo changed elsewhere, so the old record is discarded.
        if (entry != null && entry.visual != slot.material()) {
            store.parts.remove(slot.key());
            entry = null;
        }
        if (entry == null) {
            ArmorThermalRecord damage = initial(slot);
            if (!contact && source == 0 && damage.scale == 0) return null;
            // Fresh undamaged records get a pattern of 0 or 1 from the low bit of the packed
            // position XOR the key's hash, so different positions and parts can differ.
            if (damage.scale == 0) damage.pattern = (int) ((entity.getBlockPos().asLong() ^ slot.key().hashCode()) & 1);
            entry = new CamoThermalStore.Entry(slot.material(), damage);
            // getData creates the attachment when it is absent, so this works even when store was
            // null above.
            entity.getData(ArmorThermalRegistry.CAMO_STORE).parts.put(slot.key(), entry);
            entity.setChanged();
        }
        // Only slots without a consumed item hand the record to persist here.
        if (slot.consumed().isEmpty()) slot.persist().accept(entry.damage);
        return entry;
    }

    /**
     * Returns true when any slot's record is unstable or a heat source is present, and prunes
     * stored parts whose keys no longer appear among the slots.
     */
    public static boolean wake(ServerLevel level, BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(pos);
        List<Slot> slots = slots(entity);
        if (slots.isEmpty()) {
            if (entity != null && entity.hasData(ArmorThermalRegistry.CAMO_STORE)) entity.removeData(ArmorThermalRegistry.CAMO_STORE);
            return false;
        }
        double source = ArmorThermalSystem.source(level, pos);
        boolean active = false;
        Set<String> current = new HashSet<>();
        for (Slot slot : slots) {
            current.add(slot.key());
            var entry = entry(entity, slot, false, source);
            if (entry != null && (!entry.damage.stable() || source > 0)) active = true;
        }
        if (entity.hasData(ArmorThermalRegistry.CAMO_STORE)) {
            var store = entity.getData(ArmorThermalRegistry.CAMO_STORE);
            if (store.parts.keySet().retainAll(current)) entity.setChanged();
            if (store.parts.isEmpty()) entity.removeData(ArmorThermalRegistry.CAMO_STORE);
        }
        return active;
    }

    public static List<ArmorThermalRecord> contactRecords(ServerLevel level, BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(pos);
        List<ArmorThermalRecord> result = new ArrayList<>();
        // Contact mode never returns null from entry, so damage is always readable; a position
        // without slots gives an empty list.
        for (Slot slot : slots(entity)) result.add(entry(entity, slot, true, 0).damage);
        return result;
    }

    public static boolean scorch(ServerLevel level, BlockPos pos, double heat, double dose) {
        return scorch(level, pos, heat, dose, 1.0);
    }

    /**
     * Raises heat to at least the given heat and scale by the dose up to the ceiling, persists and
     * repaints changed slots, and returns whether the block has any slots at all.
     */
    public static boolean scorch(ServerLevel level, BlockPos pos, double heat, double dose, double ceiling) {
        BlockEntity entity = level.getBlockEntity(pos);
        List<Slot> slots = slots(entity);
        boolean changed = false;
        boolean visualChanged = false;
        for (Slot slot : slots) {
            var stored = entry(entity, slot, true, heat);
            ArmorThermalRecord record = stored.damage;
            var before = record.heat;
            var beforeScale = record.scale;
            record.heat = ArmorThermalRecord.clamp(Math.max(record.heat, heat));
            // Scale never drops: scale 0.4 with dose 0.3 gives min(1.0, 0.7) = 0.7 before
            // clamping; scale 0.9 with ceiling 0.5 gives min 0.5, and max keeps 0.9. A negative
            // dose counts as 0.
            record.scale = ArmorThermalRecord.clamp(Math.max(record.scale,
                    Math.min(ceiling, record.scale + Math.max(0, dose))));
            if (record.heat != before || record.scale != beforeScale) {
                slot.persist().accept(record);
                changed = true;
            }
            var visual = ThermalHullArmorBlock.visual(slot.material(), record);
            // The stored visual is set even when unchanged, so the next entry call still sees it
            // as the slot's material.
            stored.visual = visual;
            UPDATING.set(true);
            try {
                if (visual != slot.material()) {
                    slot.update().accept(visual);
                    visualChanged = true;
                }
            } finally {
                UPDATING.remove();
            }
        }
        // Any record or visual change marks the entity dirty and wakes the thermal system for this
        // position.
        if (changed || visualChanged) {
            entity.setChanged();
            ArmorThermalSystem.wake(level, pos);
        }
        if (visualChanged) level.sendBlockUpdated(pos, entity.getBlockState(), entity.getBlockState(), 3);
        return !slots.isEmpty();
    }

    /**
     * Steps every slot's record by dt and returns the shortest delay that any active slot asks
     * for, or 0 when none stays active.
     */
    public static int advance(ServerLevel level, BlockPos pos, double dt) {
        BlockEntity entity = level.getBlockEntity(pos);
        List<Slot> slots = slots(entity);
        if (slots.isEmpty()) return 0;
        double source = ArmorThermalSystem.source(level, pos);
        boolean water = ArmorThermalSystem.water(level, pos);
        boolean rain = ArmorThermalSystem.rain(level, pos);
        ArconServerConfig.ArmorThermalCategory settings = ArconConfigs.server().armorThermal;
        int interval = 0;
        for (Slot slot : slots) {
            var stored = entry(entity, slot, false, source);
            if (stored == null) continue;
            ArmorThermalRecord record = stored.damage;
            // Water takes precedence over rain when choosing the coefficient passed to the
            // integrator, and either one sets the wet flag.
            ArmorThermalIntegrator.advance(record, dt, source, water ? .08 : rain ? .03 : .015, water || rain,
                    settings.heatingSpeed.get(), settings.corrosionSpeed.get(),
                    settings.lightlyScaledCorrosionMultiplier.get());
            ArmorThermalSystem.conduct(level, pos, record, dt, settings.contactConductivity.get());
            slot.persist().accept(record);
            var visual = ThermalHullArmorBlock.visual(slot.material(), record);
            if (visual != slot.material()) {
                stored.visual = visual;
                UPDATING.set(true);
                try {
                    slot.update().accept(visual);
                } finally {
                    UPDATING.remove();
                }
            }
            entity.setChanged();
            // A record with zero scale and zero heat is dropped from the store; the entity was
            // already marked changed above.
            if (record.scale == 0 && record.heat == 0) {
                entity.getData(ArmorThermalRegistry.CAMO_STORE).parts.remove(slot.key());
                continue;
            }
            if (!record.stable() || source > 0) {
                // Records with heat, a heat source, or coolDwell under 60 ask for 20, the others
                // for 100; one slot at 100 and another at 20 give an interval of 20.
                int delay = record.heat > 0 || source > 0 || record.coolDwell < 60 ? 20 : 100;
                interval = interval == 0 ? delay : Math.min(interval, delay);
            }
        }
        if (entity.hasData(ArmorThermalRegistry.CAMO_STORE)
                && entity.getData(ArmorThermalRegistry.CAMO_STORE).parts.isEmpty()) {
            entity.removeData(ArmorThermalRegistry.CAMO_STORE);
        }
        return interval;
    }
}
