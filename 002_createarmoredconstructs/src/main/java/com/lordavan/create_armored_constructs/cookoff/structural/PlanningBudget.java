/*
 * Limits how many units of structural work a thread may do inside a scope. Creating a budget makes
 * it the thread's current one, the static checks draw from whichever budget is current, and close
 * restores the one that was current before. Used in try-with-resources, the scope ends even on
 * exceptions.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

/** Thread-scoped work budget for structural preparation. Without an active scope all work is allowed;
 *  scopes nest and restore the previous one on close. */
public final class PlanningBudget implements AutoCloseable {
    public enum Work { BLOCK_ENTITY, PHYSICAL_BODY, GRAPH_NODE, CANDIDATE, BLOCK_SCAN }
    private static final ThreadLocal<PlanningBudget> CURRENT = new ThreadLocal<>();

    private final PlanningBudget previous;
    /**
     * Granted units per Work kind, read through count.
     */
    private final int[] counts = new int[Work.values().length];
    private int remaining;
    private boolean exhausted;

    public PlanningBudget(int allowance) {
        remaining = Math.max(0, allowance);
        previous = CURRENT.get();
        CURRENT.set(this);
    }

    /** Consume one unit from the active prepared-analysis scope. Returns true outside such a scope. */
    public static boolean allow(Work work) {
        PlanningBudget budget = CURRENT.get();
        if (budget == null) return true;
        // Once the credit is empty every request is refused and exhausted stays true; with an
        // allowance of 0 the first request already fails.
        if (budget.remaining <= 0) { budget.exhausted = true; return false; }
        budget.remaining--; budget.counts[work.ordinal()]++; return true;
    }

    public int remaining() { return remaining; }
    /** Remaining analysis credit on this thread, or a large value outside a prepared-analysis scope. */
    public static int available() { PlanningBudget budget = CURRENT.get(); return budget == null ? Integer.MAX_VALUE : budget.remaining; }
    /** Refuses candidate work and marks the scope exhausted once the remaining credit falls to a
     *  reserve of 2048 units. */
    public static boolean candidateAllowance() {
        PlanningBudget budget = CURRENT.get();
        // Uses no credit: with 2050 units left it allows the work, and at 2048 it refuses and
        // marks the scope exhausted.
        if (budget != null && budget.remaining <= 2048) { budget.exhausted = true; return false; }
        return true;
    }
    public static boolean limited() { PlanningBudget budget = CURRENT.get(); return budget != null && budget.exhausted; }
    public boolean exhausted() { return exhausted; }
    public int count(Work work) { return counts[work.ordinal()]; }

    @Override public void close() {
        // Restores previous no matter which budget is current, so nested scopes must close in
        // reverse order of creation.
        if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
    }
}
