/*
 * Holds a bounded, insertion-ordered set of pending values, with a second index keyed by a long
 * chunk coordinate so that every entry of one chunk can be dropped at once. Every method checks
 * that it runs on the thread that built the queue.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

final class CookoffWatchQueue<T> {
    /**
     * Captured at construction, so the queue must be created on the thread that will use it.
     */
    private final Thread owner = Thread.currentThread();
    private final LinkedHashSet<T> pending = new LinkedHashSet<>();
    /**
     * Index from chunk key to values, kept in step with pending by add, poll and removeChunk.
     */
    private final Map<Long, Set<T>> chunks = new HashMap<>();
    /**
     * Must return the same key for a value on every call; otherwise poll would look in the wrong
     * bucket.
     */
    private final ToLongFunction<T> chunk;
    private final int capacity;

    CookoffWatchQueue(int capacity, ToLongFunction<T> chunk) {
        this.capacity = capacity;
        this.chunk = chunk;
    }

    private void check() { if (Thread.currentThread() != owner) throw new IllegalStateException("Cook-off queue outside server thread"); }

    boolean add(T value) {
        check();
        // A value that is already queued counts as success and takes no extra capacity.
        if (pending.contains(value)) return true;
        // When the queue is full, new values are refused with false; a capacity of zero or less
        // refuses everything.
        if (pending.size() >= capacity) return false;
        pending.add(value);
        chunks.computeIfAbsent(chunk.applyAsLong(value), ignored -> new HashSet<>()).add(value);
        return true;
    }

    T poll() {
        check();
        if (pending.isEmpty()) return null;
        // Takes the oldest entry, so values leave in the order they were first added.
        T value = pending.removeFirst();
        long coordinate = chunk.applyAsLong(value);
        Set<T> bucket = chunks.get(coordinate);
        bucket.remove(value);
        if (bucket.isEmpty()) chunks.remove(coordinate);
        return value;
    }

    List<T> take(int maximum) {
        check();
        // Pre-sizes the list to the smaller of the request and the queue size; a negative maximum
        // makes the ArrayList constructor throw.
        ArrayList<T> result = new ArrayList<>(Math.min(maximum, pending.size()));
        while (result.size() < maximum) {
            T value = poll();
            if (value == null) break;
            result.add(value);
        }
        return result;
    }

    /**
     * Drops every pending value for that chunk; an unknown key does nothing.
     */
    void removeChunk(long coordinate) {
        check();
        Set<T> bucket = chunks.remove(coordinate);
        if (bucket != null) pending.removeAll(bucket);
    }

    int size() { check(); return pending.size(); }
}
