/*
 * Bridges cook-off block transfers to the optional Bits 'n Tracks mod, and to Bits 'n Bobs for
 * cogwheel chains. Each public entry point checks the flag of one Feature, then hands off to a
 * nested adapter that references the optional classes directly. If a LinkageError occurs, only
 * that feature is switched off, and the caller gets a fallback state or a no-op Runnable. The
 * flags are set once, when the Feature enum initialises, by checking that the mods are loaded and
 * that every member the adapters call can be found through a public lookup.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.kipti.bnb.content.kinetics.cogwheel_chain.behaviour.CogwheelChainBehaviour;
import com.kipti.bnb.content.kinetics.cogwheel_chain.graph.CogwheelChain;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;

import dev.qwxon.bitsntracks.access.KineticBlockEntityPhysicsAccess;
import dev.qwxon.bitsntracks.content.BntCogwheelPairing;
import dev.qwxon.bitsntracks.content.HiddenCogwheelCompat;
import dev.qwxon.bitsntracks.content.suspension.BntSuspension;
import dev.qwxon.bitsntracks.physics.BntPhysicsRegistry;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/** Fail-open bridges to optional Bits 'n Tracks behaviour. */
public final class BitsTracksCookoffCompat {
    private BitsTracksCookoffCompat() {}

    /**
     * Collects the positions of the cogwheel partner and the suspension partner of one block. The
     * LinkedHashSet drops duplicates and keeps the pairing result ahead of the suspension result.
     * The returned list is an unmodifiable copy, and it is empty when both features are off.
     */
    public static List<BlockPos> linked(ServerLevel level, BlockPos position) {
        LinkedHashSet<BlockPos> result = new LinkedHashSet<>();
        // PAIR and SUSPENSION are guarded separately, so a linkage failure in one still lets the
        // other contribute.
        if (Feature.PAIR.enabled) {
            try {
                PairAdapter.linked(level, position, result);
            } catch (LinkageError failure) {
                Feature.PAIR.disable(failure);
            }
        }
        if (Feature.SUSPENSION.enabled) {
            try {
                SuspensionAdapter.linked(level, position, result);
            } catch (LinkageError failure) {
                Feature.SUSPENSION.disable(failure);
            }
        }
        return List.copyOf(result);
    }

    /**
     * For a hidden cogwheel this yields the visible cogwheel state. In every other case it returns
     * fallback unchanged, including when WHEEL is disabled or its classes fail to link.
     */
    public static BlockState detachedState(ServerLevel level, BlockPos position, BlockState fallback) {
        if (!Feature.WHEEL.enabled) return fallback;
        try {
            return WheelAdapter.detachedState(level, position, fallback);
        } catch (LinkageError failure) {
            Feature.WHEEL.disable(failure);
            return fallback;
        }
    }

    /**
     * Swaps the block to visibleState at once and returns the Runnable that reverses the swap.
     * RuntimeExceptions from the swap propagate after WheelAdapter has rolled back; only a
     * LinkageError is turned into a no-op undo.
     */
    public static Runnable restoreWheel(ServerLevel level, BlockPos position, BlockState visibleState) {
        if (!Feature.WHEEL.enabled) return () -> { };
        try {
            return WheelAdapter.restoreWheel(level, position, visibleState);
        } catch (LinkageError failure) {
            Feature.WHEEL.disable(failure);
            return () -> { };
        }
    }

    /**
     * Resolves the affected chains now, while the blocks are still in place, and destroys them
     * only when the returned Runnable runs.
     */
    public static Runnable captureTreadBreak(ServerLevel level, Collection<BlockPos> transferred) {
        if (!Feature.CHAIN.enabled) return () -> { };
        Runnable cut;
        try {
            cut = ChainAdapter.captureTreadBreak(level, transferred);
        } catch (LinkageError failure) {
            Feature.CHAIN.disable(failure);
            return () -> { };
        }
        // The wrapper catches failures inside the deferred destruction so that running it never
        // throws back into the transfer code. A LinkageError disables CHAIN, and any other runtime
        // failure is only logged.
        return () -> {
            try {
                cut.run();
            } catch (LinkageError failure) {
                Feature.CHAIN.disable(failure);
            } catch (RuntimeException failure) {
                CreateArmoredConstructs.LOGGER.error(
                        "[cookoff] Captured BNT tread destruction failed after physical transfer", failure);
            }
        };
    }

    /**
     * Wheel physics cleanup runs before chain cleanup. Each step is guarded on its own, so a
     * failure in one is logged or disables that feature without skipping the other.
     */
    public static void separated(ServerLevel level, List<BlockEntity> previous,
                                 Collection<BlockPos> transferred, BlockPos sourceAnchor,
                                 BlockPos targetAnchor) {
        if (Feature.WHEEL.enabled) {
            try {
                WheelAdapter.separated(level, previous, transferred);
            } catch (LinkageError failure) {
                Feature.WHEEL.disable(failure);
            } catch (RuntimeException failure) {
                CreateArmoredConstructs.LOGGER.error(
                        "[cookoff] BNT wheel disconnect failed after physical transfer", failure);
            }
        }
        if (Feature.CHAIN.enabled) {
            try {
                ChainAdapter.separated(level, previous, transferred);
            } catch (LinkageError failure) {
                Feature.CHAIN.disable(failure);
            } catch (RuntimeException failure) {
                CreateArmoredConstructs.LOGGER.error(
                        "[cookoff] BNT chain disconnect failed after physical transfer", failure);
            }
        }
    }

    /**
     * enabled starts false and becomes true only in the constructor, after verification. It is
     * volatile so that a disable on one thread is seen by the others. warned limits each feature
     * to a single warning.
     */
    private enum Feature {
        PAIR, SUSPENSION, WHEEL, CHAIN;
        volatile boolean enabled;
        private boolean warned;

        Feature() {
            // A missing mod leaves the feature off without any warning. CHAIN additionally needs
            // bits_n_bobs, because its classes come from that mod.
            if (!ModList.get().isLoaded("bits_n_tracks")) return;
            if (name().equals("CHAIN") && !ModList.get().isLoaded("bits_n_bobs")) return;
            try {
                // verify throws if any class or member is absent or has a different signature, and
                // disable then records the reason.
                BitsTracksCookoffCompat.verify(name(), BitsTracksCookoffCompat.class.getClassLoader());
                enabled = true;
            } catch (ReflectiveOperationException | LinkageError failure) {
                disable(failure);
            }
        }

        /**
         * Synchronized so that concurrent failures of the same feature log only once. enabled is
         * cleared on every call, while the warning is logged only on the first.
         */
        synchronized void disable(Throwable failure) {
            enabled = false;
            if (warned) return;
            warned = true;
            CreateArmoredConstructs.LOGGER.warn(
                    "[cookoff] Bits 'n' Tracks {} integration unavailable ({}). Only this feature is disabled; "
                            + "Cook-Off and Sable debris remain active.",
                    name(), failure.toString());
        }
    }

    private static Class<?> optional(String name, ClassLoader loader) throws ClassNotFoundException {
        // Passing false loads the class without running its static initialisers, so the check
        // itself triggers no mod code.
        return Class.forName(name, false, loader);
    }

    /**
     * Checks only that a public static or instance method with exactly this return type and
     * parameter list exists. The handle is discarded, and a missing or non-public method throws a
     * ReflectiveOperationException.
     */
    private static void method(Class<?> owner, String name, boolean isStatic, Class<?> result, Class<?>... args)
            throws ReflectiveOperationException {
        MethodType signature = MethodType.methodType(result, args);
        if (isStatic) MethodHandles.publicLookup().findStatic(owner, name, signature);
        else MethodHandles.publicLookup().findVirtual(owner, name, signature);
    }

    /** Verifies only the members that this BNT build actually uses. */
    private static void verify(String feature, ClassLoader loader) throws ReflectiveOperationException {
        switch (feature) {
            case "PAIR" -> {
                Class<?> type = optional("dev.qwxon.bitsntracks.content.BntCogwheelPairing", loader);
                method(type, "supports", true, boolean.class, BlockState.class);
                method(type, "partnerPos", true, BlockPos.class, BlockGetter.class, BlockPos.class);
            }
            case "SUSPENSION" -> method(optional(
                    "dev.qwxon.bitsntracks.content.suspension.BntSuspension", loader), "partner", true,
                    KineticBlockEntity.class, Level.class, BlockPos.class, BlockEntity.class);
            case "WHEEL" -> {
                Class<?> hidden = optional("dev.qwxon.bitsntracks.content.HiddenCogwheelCompat", loader);
                method(hidden, "isHiddenCogwheel", true, boolean.class, BlockState.class);
                method(hidden, "toVisibleCogwheelState", true, BlockState.class, BlockState.class,
                        BlockEntity.class);
                method(hidden, "replaceBlockForPhysicsSwap", true, void.class, Level.class,
                        BlockPos.class, BlockState.class);
                method(hidden, "restoreBlockEntity", true, void.class, Level.class, BlockPos.class,
                        CompoundTag.class, boolean.class);
                Class<?> access = optional(
                        "dev.qwxon.bitsntracks.access.KineticBlockEntityPhysicsAccess", loader);
                // The bnt$ accessors are instance methods on the access interface, so they are
                // looked up as virtual rather than static.
                method(access, "bnt$isPhysicsEnabled", false, boolean.class);
                method(access, "bnt$setPhysicsEnabled", false, void.class, boolean.class);
                method(access, "bnt$consumeQueuedForForceApplication", false, boolean.class);
                for (String name : List.of("bnt$setPhysicalSpeed", "bnt$setAlignmentOffsetX",
                        "bnt$setAlignmentOffsetY", "bnt$setAlignmentOffsetZ")) {
                    method(access, name, false, void.class, float.class);
                }
                Class<?> registry = optional("dev.qwxon.bitsntracks.physics.BntPhysicsRegistry", loader);
                for (String name : List.of("add", "remove")) {
                    method(registry, name, true, void.class, KineticBlockEntity.class);
                }
            }
            case "CHAIN" -> {
                Class<?> behaviour = optional(
                        "com.kipti.bnb.content.kinetics.cogwheel_chain.behaviour.CogwheelChainBehaviour",
                        loader);
                Class<?> chain = optional(
                        "com.kipti.bnb.content.kinetics.cogwheel_chain.graph.CogwheelChain", loader);
                // Checks that the public static field TYPE exists with type BehaviourType, which
                // ChainAdapter reads directly.
                MethodHandles.publicLookup().findStaticGetter(
                        behaviour, "TYPE", BehaviourType.class);
                for (String name : List.of("isPartOfChain", "isController")) {
                    method(behaviour, name, false, boolean.class);
                }
                method(behaviour, "getControllerOffset", false, Vec3i.class);
                method(behaviour, "getControlledChain", false, chain);
                method(behaviour, "destroyChain", false, ItemStack.class, boolean.class, boolean.class);
                method(behaviour, "disconnectFromChain", false, void.class);
                for (String name : List.of("createDestroyEffects", "destroy")) {
                    method(chain, name, false, void.class, Level.class, BlockPos.class);
                }
            }
            default -> throw new IllegalArgumentException(feature);
        }
    }

    private static final class PairAdapter {
        static void linked(ServerLevel level, BlockPos position, Set<BlockPos> result) {
            if (!BntCogwheelPairing.supports(level.getBlockState(position))) return;
            BlockPos twin = BntCogwheelPairing.partnerPos(level, position);
            // Adds the partner only if it exists and is not the block itself. immutable() makes
            // sure the stored key cannot change later.
            if (twin != null && !twin.equals(position)) result.add(twin.immutable());
        }
    }

    private static final class SuspensionAdapter {
        static void linked(ServerLevel level, BlockPos position, Set<BlockPos> result) {
            // Only kinetic block entities can have a suspension partner, and a null partner adds
            // nothing.
            if (!(level.getBlockEntity(position) instanceof KineticBlockEntity wheel)) return;
            KineticBlockEntity bogie = BntSuspension.partner(level, position, wheel);
            if (bogie != null) result.add(bogie.getBlockPos().immutable());
        }
    }

    private static final class ChainAdapter {
        /**
         * Every transferred chain member is mapped to its chain controller: the block itself if it
         * is the controller, otherwise its position plus the controller offset. For example, a
         * member at (10,64,5) with offset (-2,0,0) gives a controller at (8,64,5). Keying the map
         * by controller position means several members of one chain produce one entry, so each
         * chain is destroyed once, even if its controller was not transferred.
         */
        static Runnable captureTreadBreak(ServerLevel level, Collection<BlockPos> transferred) {
            LinkedHashMap<BlockPos, CogwheelChain> chains = new LinkedHashMap<>();
            BehaviourType<CogwheelChainBehaviour> type = CogwheelChainBehaviour.TYPE;
            for (BlockPos position : transferred) {
                if (!(level.getBlockEntity(position) instanceof KineticBlockEntity wheel)) continue;
                CogwheelChainBehaviour member = wheel.getBehaviour(type);
                if (member == null || !member.isPartOfChain()) continue;
                BlockPos controllerPos = member.isController() ? position
                        : position.offset(member.getControllerOffset());
                if (!(level.getBlockEntity(controllerPos)
                        instanceof KineticBlockEntity controller)) continue;
                CogwheelChainBehaviour behaviour = controller.getBehaviour(type);
                // A controller that has no behaviour, or no controlled chain, is skipped without
                // any effect.
                if (behaviour != null && behaviour.getControlledChain() != null) {
                    chains.put(controllerPos.immutable(), behaviour.getControlledChain());
                }
            }
            return () -> chains.forEach((origin, chain) -> {
                // Effects are spawned before destroy, both at the controller's position.
                chain.createDestroyEffects(level, origin);
                chain.destroy(level, origin);
            });
        }

        static void separated(ServerLevel level, List<BlockEntity> previous, Collection<BlockPos> transferred) {
            // Chains that still involve the original block entities are destroyed outright;
            // disconnectFromChain is then called on every transferred wheel that has the
            // behaviour, even if it is not part of a chain.
            for (BlockEntity entity : previous) {
                if (!(entity instanceof KineticBlockEntity wheel)) continue;
                CogwheelChainBehaviour chain = wheel.getBehaviour(CogwheelChainBehaviour.TYPE);
                if (chain != null && chain.isPartOfChain()) chain.destroyChain(false, false);
            }
            for (BlockPos position : transferred) {
                if (!(level.getBlockEntity(position) instanceof KineticBlockEntity wheel)) continue;
                CogwheelChainBehaviour chain = wheel.getBehaviour(CogwheelChainBehaviour.TYPE);
                if (chain != null) chain.disconnectFromChain();
            }
        }
    }

    private static final class WheelAdapter {
        static BlockState detachedState(ServerLevel level, BlockPos position, BlockState fallback) {
            if (!HiddenCogwheelCompat.isHiddenCogwheel(fallback)) return fallback;
            BlockState visible = HiddenCogwheelCompat.toVisibleCogwheelState(
                    fallback, level.getBlockEntity(position));
            // If the conversion gives null or air, the hidden state is kept rather than leaving an
            // empty block.
            return visible == null || visible.isAir() ? fallback : visible;
        }

        static Runnable restoreWheel(ServerLevel level, BlockPos position, BlockState visibleState) {
            // The original state, the full block entity data and the physics flag are all captured
            // before anything changes, so that undo can rebuild the wheel exactly.
            BlockEntity previous = level.getBlockEntity(position);
            BlockState original = level.getBlockState(position);
            CompoundTag data = previous == null
                    ? null
                    : previous.saveWithFullMetadata(level.registryAccess());
            boolean enabled = previous instanceof KineticBlockEntityPhysicsAccess access
                    && access.bnt$isPhysicsEnabled();
            Runnable undo = () -> {
                BlockState current = level.getBlockState(position);
                // If the block has been replaced by something else in the meantime, undo does
                // nothing. BlockState instances are shared per state, so the identity comparison
                // is enough.
                if (current != visibleState && current != original) return;
                if (current == visibleState) {
                    HiddenCogwheelCompat.replaceBlockForPhysicsSwap(level, position, original);
                    if (data != null) {
                        HiddenCogwheelCompat.restoreBlockEntity(level, position, data, enabled);
                    }
                }
                if (enabled && level.getBlockEntity(position)
                        instanceof KineticBlockEntity wheel) {
                    BntPhysicsRegistry.add(wheel);
                }
            };
            try {
                if (previous instanceof KineticBlockEntity wheel) {
                    BntPhysicsRegistry.remove(wheel);
                }
                HiddenCogwheelCompat.replaceBlockForPhysicsSwap(level, position, visibleState);
                if (data != null) {
                    HiddenCogwheelCompat.restoreBlockEntity(level, position, data, false);
                }
                return undo;
            } catch (RuntimeException | LinkageError failure) {
                try {
                    undo.run();
                } catch (RuntimeException | LinkageError rollback) {
                    failure.addSuppressed(rollback);
                }
                throw failure;
            }
        }

        static void separated(ServerLevel level, List<BlockEntity> previous, Collection<BlockPos> transferred) {
            // The old entities leave the physics registry and have their physics flag and any
            // queued force application cleared. The result of the consume call is not used.
            for (BlockEntity blockEntity : previous) {
                if (blockEntity instanceof KineticBlockEntity wheel
                        && wheel instanceof KineticBlockEntityPhysicsAccess access) {
                    BntPhysicsRegistry.remove(wheel);
                    access.bnt$setPhysicsEnabled(false);
                    access.bnt$consumeQueuedForForceApplication();
                }
            }
            // Transferred wheels are also given zero speed and zero alignment offsets.
            // notifyUpdate and setChanged then push the reset state to clients and mark the block
            // entity for saving.
            for (BlockPos p : transferred) {
                if (level.getBlockEntity(p) instanceof KineticBlockEntity wheel
                        && wheel instanceof KineticBlockEntityPhysicsAccess access) {
                    access.bnt$setPhysicsEnabled(false);
                    access.bnt$setPhysicalSpeed(0.0F);
                    access.bnt$consumeQueuedForForceApplication();
                    BntPhysicsRegistry.remove(wheel);
                    access.bnt$setAlignmentOffsetX(0.0F);
                    access.bnt$setAlignmentOffsetY(0.0F);
                    access.bnt$setAlignmentOffsetZ(0.0F);
                    wheel.notifyUpdate();
                    wheel.setChanged();
                }
            }
        }
    }
}
