/*
 * Tracks which player is responsible for a projectile and awards the armor penetration advancement
 * when it penetrates hull armor. The responsible player travels as a UUID under one
 * persistent-data key. It can come from a projectile's owner, a cannon operator, a UUID remembered
 * on a controlling block entity, or the thread-local source entity set by scope. inherit and
 * rememberControl read that thread-local, so callers must open a scope around the code that spawns
 * entities or touches controls. impact, award and awardConfirmed then resolve the stored UUID to
 * an online player and grant the "penetrated" criterion.
 */
package com.lordavan.create_armored_constructs.advancement;

import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

/**
 * Tracks which player fired a projectile and awards the armor penetration advancement when it penetrates
 * hull armor.
 */
public final class ArmorPenetrationAdvancement {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("arcon", "armor_penetration");
    private static final String SHOOTER = "ArconPenetrationShooter";
    /**
     * Per-thread, so scopes opened on different threads never see each other's source.
     */
    private static final ThreadLocal<Entity> SOURCE = new ThreadLocal<>();

    public interface SourceScope extends AutoCloseable {
        @Override
        void close();
    }

    /** Sets the current source entity; closing the scope restores the previous one. */
    public static SourceScope scope(Entity source) {
        // Keeping the previous value lets scopes nest; they must be closed in reverse order, as
        // try-with-resources does, or an outer source is restored too early.
        Entity previous = SOURCE.get();
        SOURCE.set(source);
        return () -> {
            // Removing rather than storing null clears the thread's entry when no outer scope
            // existed.
            if (previous == null) SOURCE.remove();
            else SOURCE.set(previous);
        };
    }

    /** Copies the shooter of the current source onto a secondary entity in the same level. */
    public static void inherit(Entity secondary) {
        Entity source = SOURCE.get();
        // A source in another level is ignored, so a secondary entity never inherits across
        // dimensions.
        if (source == null || source.level() != secondary.level()) return;
        // A projectile source's live owner takes precedence; otherwise a shooter UUID already on
        // the source is passed along, so chains of spawned entities keep the original player.
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer player) {
            secondary.getPersistentData().putUUID(SHOOTER, player.getUUID());
        } else if (source.getPersistentData().hasUUID(SHOOTER)) {
            secondary.getPersistentData().putUUID(SHOOTER, source.getPersistentData().getUUID(SHOOTER));
        }
    }

    private ArmorPenetrationAdvancement() {}

    /** Stores the current player source on the block entity at the given position. */
    public static void rememberControl(Level level, BlockPos pos) {
        // Only a player source is remembered, and only on the server; any other source leaves the
        // block entity untouched.
        if (!(SOURCE.get() instanceof ServerPlayer player) || level.isClientSide) return;
        BlockEntity control = level.getBlockEntity(pos);
        if (control != null) {
            control.getPersistentData().putUUID(SHOOTER, player.getUUID());
            // Flags the block entity as modified so the new tag is saved with its chunk.
            control.setChanged();
        }
    }

    /** Marks a fired cannon projectile with its operator, or with the shooter remembered by the controller. */
    public static void fired(Entity spawned, PitchOrientedContraptionEntity cannon) {
        if (!(spawned instanceof AbstractCannonProjectile) || spawned.level().isClientSide) return;
        Entity operator = cannon.getControllingPassenger();
        // When nobody drives the cannon itself, the driver of the vehicle carrying it is tried
        // instead.
        if (!(operator instanceof ServerPlayer) && cannon.getVehicle() != null) operator = cannon.getVehicle().getControllingPassenger();
        if (operator instanceof ServerPlayer player) spawned.getPersistentData().putUUID(SHOOTER, player.getUUID());
        else if (cannon.getController() instanceof BlockEntity control
            && control.getPersistentData().hasUUID(SHOOTER)) {
            spawned.getPersistentData().putUUID(SHOOTER, control.getPersistentData().getUUID(SHOOTER));
        }
    }

    /** Awards only for impacts that penetrate. */
    public static void impact(
        AbstractCannonProjectile projectile, BlockState state, BlockPos pos,
        AbstractCannonProjectile.ImpactResult result
    ) {
        // Bounces or other outcomes return early, so only a penetrating impact can reach award.
        if (result.kinematics() != AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE) return;
        award(projectile, state, pos);
    }

    /** True for hull armor blocks and for block entities that contain hull armor. */
    public static boolean armor(ServerLevel level, BlockState state, BlockPos pos) {
        boolean armor = state.getBlock() instanceof HullArmorBlock;
        // Blocks with a block entity may hold other block states, as reported by the armor
        // properties handler; any hull armor among them counts, and the loop stops at the first
        // match.
        if (!armor && state.hasBlockEntity()) for (BlockState part : BlockArmorPropertiesHandler.getProperties(state)
            .containedBlockStates(level, state, pos, true)) if (part.getBlock() instanceof HullArmorBlock) { armor = true; break; }
        return armor;
    }

    public static void award(Entity projectile, BlockState state, BlockPos pos) {
        // Client-side entities and non-armor targets return without awarding.
        if (!(projectile.level() instanceof ServerLevel level) || !armor(level, state, pos)) return;
        awardConfirmed(projectile);
    }

    /** Awards the shooter without checking the target block. */
    public static void awardConfirmed(Entity projectile) {
        if (!(projectile.level() instanceof ServerLevel level)) return;
        ServerPlayer player = projectile instanceof Projectile p && p.getOwner() instanceof ServerPlayer p2 ? p2 : null;
        // Falls back to the stored UUID; the lookup only finds online players, so a shooter who
        // has logged out gets nothing.
        if (player == null && projectile.getPersistentData().hasUUID(SHOOTER)) player = level.getServer().getPlayerList()
            .getPlayer(projectile.getPersistentData().getUUID(SHOOTER));
        if (player == null) return;
        AdvancementHolder advancement = level.getServer().getAdvancements().get(ID);
        // A missing advancement on the server is skipped silently.
        if (advancement != null) player.getAdvancements().award(advancement, "penetrated");
    }
}
