// Stand-in for Create's KineticNetwork (not the real class): the stress sources and consumers of
// one rotating network; capacity and stress are summed (scaled by speed) and pushed to members.
package com.simibubi.create.content.kinetics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.world.level.LevelAccessor;

public class KineticNetwork {
    /**
     * This stub keeps the networks of each level in its own static map, and puts those with a null
     * level in one shared detached map, whereas Create keeps them per level in its torque
     * propagator.
     */
    private static final Map<LevelAccessor, Map<Long, KineticNetwork>> NETWORKS = new WeakHashMap<>();
    private static final Map<Long, KineticNetwork> DETACHED = new HashMap<>();

    public Long id;
    public boolean initialized;
    public Map<KineticBlockEntity, Float> sources = new HashMap<>();
    public Map<KineticBlockEntity, Float> members = new HashMap<>();

    private float currentCapacity;
    private float currentStress;
    private float unloadedCapacity;
    private float unloadedStress;
    private int unloadedMembers;

    public KineticNetwork() {
    }

    public static synchronized Map<Long, KineticNetwork> networksIn(LevelAccessor level) {
        if (level == null) return DETACHED;
        return NETWORKS.computeIfAbsent(level, l -> new HashMap<>());
    }

    public static synchronized KineticNetwork getOrCreate(LevelAccessor level, Long id) {
        return networksIn(level).computeIfAbsent(id, i -> {
            KineticNetwork network = new KineticNetwork();
            network.id = i;
            return network;
        });
    }

    public void initFromTE(float maxStress, float currentStress, int members) {
        unloadedCapacity = maxStress;
        unloadedStress = currentStress;
        unloadedMembers = members;
        initialized = true;
        updateStress();
        updateCapacity();
    }

    public void addSilently(KineticBlockEntity be, float lastCapacity, float lastStress) {
        if (members.containsKey(be)) return;
        if (be.isSource()) {
            unloadedCapacity -= lastCapacity * getStressMultiplierForSpeed(be.getGeneratedSpeed());
            sources.put(be, be.calculateAddedStressCapacity());
        }
        unloadedStress -= lastStress * getStressMultiplierForSpeed(be.getTheoreticalSpeed());
        members.put(be, be.calculateStressApplied());
        unloadedMembers--;
        if (unloadedMembers < 0) unloadedMembers = 0;
        if (unloadedCapacity < 0) unloadedCapacity = 0;
        if (unloadedStress < 0) unloadedStress = 0;
    }

    public void add(KineticBlockEntity be) {
        if (members.containsKey(be)) return;
        if (be.isSource()) {
            sources.put(be, be.calculateAddedStressCapacity());
            updateCapacity();
        }
        members.put(be, be.calculateStressApplied());
        updateStress();
        be.networkDirty = true;
    }

    public void updateCapacityFor(KineticBlockEntity be, float capacity) {
        sources.put(be, capacity);
        updateCapacity();
    }

    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
        updateStress();
    }

    public void remove(KineticBlockEntity be) {
        if (!members.containsKey(be)) return;
        if (be.isSource()) sources.remove(be);
        members.remove(be);
        be.updateFromNetwork(0, 0, 0);
        if (members.isEmpty()) {
            synchronized (KineticNetwork.class) {
                networksIn(be.getLevel()).remove(id);
            }
            return;
        }
        members.keySet().iterator().next().networkDirty = true;
    }

    public void sync() {
        for (KineticBlockEntity be : members.keySet())
            be.updateFromNetwork(currentCapacity, currentStress, getSize());
    }

    public void updateCapacity() {
        float newMaxStress = calculateCapacity();
        if (currentCapacity != newMaxStress) {
            currentCapacity = newMaxStress;
            sync();
        }
    }

    public void updateStress() {
        float newStress = calculateStress();
        if (currentStress != newStress) {
            currentStress = newStress;
            sync();
        }
    }

    public void updateNetwork() {
        float newStress = calculateStress();
        float newMaxStress = calculateCapacity();
        if (currentStress != newStress || currentCapacity != newMaxStress) {
            currentStress = newStress;
            currentCapacity = newMaxStress;
            sync();
        }
    }

    public float calculateCapacity() {
        float presentCapacity = 0;
        for (Iterator<KineticBlockEntity> it = sources.keySet().iterator(); it.hasNext(); ) {
            KineticBlockEntity be = it.next();
            if (isGone(be)) {
                it.remove();
                continue;
            }
            presentCapacity += getActualCapacityOf(be);
        }
        return presentCapacity + unloadedCapacity;
    }

    public float calculateStress() {
        float presentStress = 0;
        for (Iterator<KineticBlockEntity> it = members.keySet().iterator(); it.hasNext(); ) {
            KineticBlockEntity be = it.next();
            if (isGone(be)) {
                it.remove();
                continue;
            }
            presentStress += getActualStressOf(be);
        }
        return presentStress + unloadedStress;
    }

    private static boolean isGone(KineticBlockEntity be) {
        return be.getLevel() != null && be.getLevel().getBlockEntity(be.getBlockPos()) != be;
    }

    public float getActualCapacityOf(KineticBlockEntity be) {
        return sources.get(be) * getStressMultiplierForSpeed(be.getGeneratedSpeed());
    }

    private float getActualStressOf(KineticBlockEntity be) {
        return members.get(be) * getStressMultiplierForSpeed(be.getTheoreticalSpeed());
    }

    private static float getStressMultiplierForSpeed(float speed) {
        return Math.abs(speed);
    }

    public float getCapacity() {
        return currentCapacity;
    }

    public float getStress() {
        return currentStress;
    }

    public int getSize() {
        return unloadedMembers + members.size();
    }
}
