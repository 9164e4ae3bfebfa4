/*
 * Holds the mutable state of one ammunition cookoff event and round-trips it through NBT. The
 * state covers the stored fuel and member blocks, then the phase, heat, pressure, venting and fire
 * data. The constructor fixes identity, fuel, seed and ignition delay, and starts the gas origin
 * at the root; outside code advances the public fields. save writes heat surfaces, known openings,
 * fire anchors and relief relative to gasOrigin, and load restores gasOrigin before decoding them.
 * load also clamps or filters each value it reads back, so a damaged tag still yields bounded
 * state.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.cookoff.structural.DetonationPreparation;
import com.lordavan.create_armored_constructs.cookoff.structural.PressureReliefResult;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class AmmoCookoffIncident {

    public final UUID id;
    public net.minecraft.core.BlockPos root;
    public net.minecraft.core.BlockPos gasOrigin;
    public List<net.minecraft.core.BlockPos> members;
    public UUID anchor;
    public UUID gasAnchor, gasOwner, struckAnchor;
    public long nextPlayerHeatTick;
    public final AmmoSnapshot fuel;
    public final long randomSeed;
    public final int ignitionTicks;
    /**
     * Starts at IGNITION; save stores it by ordinal, so the enum order is part of the save format.
     */
    public AmmoCookoffPhase phase = AmmoCookoffPhase.IGNITION;
    public CookoffReactionType reaction = CookoffReactionType.DELAYED_COOKOFF;
    public boolean exploded;
    public boolean cbcAmmoCrate;
    public int age, postBurnAge, postBurnTicks;
    /**
     * nextHeatAge is transient but save still writes it while heatDraining is set; otherwise load
     * resets it to -1.
     */
    public boolean heatDraining; transient int nextHeatAge; public int heatCursor;
    public CookoffInteriorFire.Field interiorFire = CookoffInteriorFire.Field.EMPTY;
    public double fireSpread;
    public String blowoutStatus = "no-panel";
    public long blowoutAnalysisNanos, structuralPlanningNanos;
    public int structuralCandidates, acceptedDetachments, plannedClusters, queuedClusters;
    public List<net.minecraft.core.BlockPos> heatSurfaces = List.of();
    /**
     * Insertion ordered, so the 64 entries kept by save are the earliest openings added.
     */
    public final java.util.Set<net.minecraft.core.BlockPos> knownOpenings = new java.util.LinkedHashSet<>();
    public int heatedBlocks, charredSurfaces;
    public long nextHeatTick;
    public boolean heatCacheDirty;
    public long heatCaptureReady;
    /**
     * heatCapture and preparation are not written by save, so a loaded incident starts with both
     * null.
     */
    transient PostDetonationHeatDamage.Capture heatCapture;
    transient DetonationPreparation preparation;
    public PressureReliefResult relief = PressureReliefResult.NONE;
    public double heat, pressure, burningAmmo, remainingAmmo, confinement = 1, venting, ventingHistory;
    public long nextUpdateTick, nextVentTick;
    public int visualVentSlots;
    public VentPathfinder.Result vents = VentPathfinder.Result.SEALED;

    public AmmoCookoffIncident(UUID id, net.minecraft.core.BlockPos root, List<net.minecraft.core.BlockPos> members, AmmoSnapshot fuel, long seed, int delay) {
        this.id = id; this.root = root; this.gasOrigin = root; this.members = List.copyOf(members); this.fuel = fuel; this.randomSeed = seed;
        this.ignitionTicks = delay; this.remainingAmmo = fuel.ammo();
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("Id", id); t.putLong("Root", root.asLong()); t.putLong("GasOrigin", gasOrigin.asLong()); t.put("Fuel", fuel.save());
        if (anchor != null) t.putUUID("Anchor", anchor);
        if (gasAnchor != null) t.putUUID("GasAnchor", gasAnchor);
        if (struckAnchor != null) t.putUUID("StruckAnchor", struckAnchor);
        if (gasOwner != null) t.putUUID("GasOwner", gasOwner);
        t.putLong("Seed", randomSeed); t.putInt("Delay", ignitionTicks); t.putInt("Age", age); t.putInt("Phase", phase.ordinal()); t.putString("Reaction", reaction.name()); t.putBoolean("Exploded", exploded); t.putBoolean("CbcAmmoCrate", cbcAmmoCrate);
        t.putDouble("Heat", heat); t.putDouble("Pressure", pressure); t.putDouble("Burning", burningAmmo); t.putDouble("Remaining", remainingAmmo); t.putDouble("Confinement", confinement); t.putDouble("Venting", venting); t.putDouble("VentingHistory", ventingHistory); t.putInt("PostAge", postBurnAge); t.putInt("PostTicks", postBurnTicks);
        if (heatDraining) { t.putBoolean("HeatDraining", true); t.putInt("PendingHeatAge", nextHeatAge); t.putInt("PendingHeatCursor", heatCursor); }
        t.putInt("InteriorCells", interiorFire.cells()); t.put("FireAnchors", CookoffInteriorFire.save(interiorFire, gasOrigin));
        // Each position is stored as its offset from gasOrigin packed with asLong, capped at 1024
        // entries.
        t.putLongArray("HeatSurfaces", heatSurfaces.stream().limit(1024).mapToLong(p -> p.subtract(gasOrigin).asLong()).toArray());
        t.putLongArray("KnownOpenings", knownOpenings.stream().limit(64).mapToLong(p -> p.subtract(gasOrigin).asLong()).toArray());
        if (relief.active()) t.put("BlowoutRelief", relief.save(gasOrigin));
        // Unlike the lists above, members are stored as absolute packed positions with no cap.
        t.putLongArray("Members", members.stream().mapToLong(net.minecraft.core.BlockPos::asLong).toArray());
        return t;
    }

    public static AmmoCookoffIncident load(CompoundTag t) {
        var root = net.minecraft.core.BlockPos.of(t.getLong("Root"));
        var members = java.util.Arrays.stream(t.getLongArray("Members")).mapToObj(net.minecraft.core.BlockPos::of).toList();
        // A tag without members falls back to the root alone, and the delay is floored at 10
        // ticks, so an absent Delay (read as 0) becomes 10.
        var i = new AmmoCookoffIncident(t.getUUID("Id"), root, members.isEmpty() ? List.of(root) : members, AmmoSnapshot.load(t.getCompound("Fuel")), t.getLong("Seed"), Math.max(10, t.getInt("Delay")));
        i.cbcAmmoCrate = t.getBoolean("CbcAmmoCrate");
        i.anchor = t.hasUUID("Anchor") ? t.getUUID("Anchor") : null;
        i.gasAnchor = t.hasUUID("GasAnchor") ? t.getUUID("GasAnchor") : null;
        i.struckAnchor = t.hasUUID("StruckAnchor") ? t.getUUID("StruckAnchor") : null;
        i.gasOwner = t.hasUUID("GasOwner") ? t.getUUID("GasOwner") : null;
        // gasOrigin must be set before relief, fire anchors, heat surfaces and openings, because
        // all of those are decoded relative to it; a tag without GasOrigin uses the root.
        i.gasOrigin = t.contains("GasOrigin") ? net.minecraft.core.BlockPos.of(t.getLong("GasOrigin")) : root;
        i.relief = PressureReliefResult.load(t.getCompound("BlowoutRelief"), i.gasOrigin, i.gasOwner);
        // The phase index is clamped to 1..5, so a stored NORMAL or -3 reloads as IGNITION and 7
        // reloads as POST_BURN.
        i.age = t.getInt("Age"); i.phase = AmmoCookoffPhase.values()[Math.clamp(t.getInt("Phase"), 1, 5)];
        // A missing or unknown reaction name makes valueOf throw; the exception is swallowed and
        // the DELAYED_COOKOFF default stays.
        try { i.reaction = CookoffReactionType.valueOf(t.getString("Reaction")); } catch (IllegalArgumentException ignored) {}
        // Being in POST_BURN implies the incident already exploded, even if the flag was not
        // saved.
        i.exploded = t.getBoolean("Exploded") || i.phase == AmmoCookoffPhase.POST_BURN;
        i.postBurnAge = Math.max(0, t.getInt("PostAge")); i.postBurnTicks = Math.clamp(t.getInt("PostTicks"), 0, 1200); i.interiorFire = CookoffInteriorFire.load(t.getList("FireAnchors", Tag.TAG_COMPOUND), i.gasOrigin, t.getInt("InteriorCells"));
        // Heat surfaces more than 32 blocks from gasOrigin on any axis are dropped. In POST_BURN
        // the heat cache is marked dirty so it is rebuilt. A pending drain resumes only in
        // POST_BURN, with its age clamped to -1..postBurnTicks.
        i.heatSurfaces = java.util.Arrays.stream(t.getLongArray("HeatSurfaces")).limit(1024).mapToObj(net.minecraft.core.BlockPos::of).filter(p -> Math.abs(p.getX()) <= 32 && Math.abs(p.getY()) <= 32 && Math.abs(p.getZ()) <= 32).map(i.gasOrigin::offset).toList(); i.heatCacheDirty = i.phase == AmmoCookoffPhase.POST_BURN; i.nextHeatAge = -1; i.heatDraining = t.getBoolean("HeatDraining") && i.phase == AmmoCookoffPhase.POST_BURN; if (i.heatDraining) { i.nextHeatAge = Math.clamp(t.getInt("PendingHeatAge"), -1, Math.max(0, i.postBurnTicks)); i.heatCursor = Math.max(0, t.getInt("PendingHeatCursor")); }
        // Openings whose offset has a squared length over 432 are discarded before being
        // re-anchored at gasOrigin.
        java.util.Arrays.stream(t.getLongArray("KnownOpenings")).limit(64).mapToObj(net.minecraft.core.BlockPos::of).filter(p -> p.distSqr(net.minecraft.core.BlockPos.ZERO) <= 432).map(i.gasOrigin::offset).forEach(i.knownOpenings::add);
        i.heat = t.getDouble("Heat"); i.pressure = t.getDouble("Pressure"); i.burningAmmo = t.getDouble("Burning"); i.remainingAmmo = t.getDouble("Remaining"); i.confinement = t.getDouble("Confinement"); i.venting = t.getDouble("Venting"); i.ventingHistory = t.getDouble("VentingHistory"); return i;
    }
}
