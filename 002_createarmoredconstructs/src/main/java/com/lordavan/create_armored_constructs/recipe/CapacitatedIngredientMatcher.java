/*
 * Solves an assignment problem: each ingredient must take one unit from a stack, and a stack's
 * count limits how many ingredients it can serve. match picks stacks greedily in index order and
 * calls feasible after each tentative pick. feasible runs an augmenting-path matching over the
 * remaining ingredients against the leftover capacities. With zero ingredients, match returns an
 * empty assignment.
 */
package com.lordavan.create_armored_constructs.recipe;

import java.util.Arrays;
import java.util.Optional;

final class CapacitatedIngredientMatcher {
    private CapacitatedIngredientMatcher() {
    }

    /**
     * Assigns each ingredient index to a stack index, treating each stack's count as its capacity,
     * using a greedy scan verified by a feasibility check: each choice is rejected unless the
     * remaining ingredients can still all be assigned within the residual capacities. The result is
     * therefore deterministic and a complete assignment whenever one exists.
     */
    static Optional<int[]> match(boolean[][] candidates, int[] counts) {
        // The array is cloned so the caller's counts are never modified.
        int[] available = counts.clone();
        int[] assignment = new int[candidates.length];
        Arrays.fill(assignment, -1);
        for (int ingredient = 0; ingredient < candidates.length; ingredient++) {
            for (int stack = 0; stack < available.length; stack++) {
                if (available[stack] <= 0 || !candidates[ingredient][stack]) continue;
                available[stack]--;
                // Example: ingredient 0 fits stacks {0,1}, ingredient 1 fits only stack 0, and the
                // counts are {1,1}. Taking stack 0 leaves {0,1}, where ingredient 1 cannot be
                // placed, so the pick is undone. Taking stack 1 succeeds, giving [1,0].
                if (feasible(candidates, available, ingredient + 1)) {
                    assignment[ingredient] = stack;
                    break;
                }
                available[stack]++;
            }
            // After the first ingredient this cannot happen, because the previous feasibility
            // check already guaranteed a valid choice. An empty result therefore means no complete
            // assignment exists.
            if (assignment[ingredient] < 0) return Optional.empty();
        }
        return Optional.of(assignment);
    }

    /**
     * Ingredients before first are already fixed in available. Each call starts with fresh
     * assigned and used arrays, and each ingredient gets fresh visited sets.
     */
    private static boolean feasible(boolean[][] candidates, int[] available, int first) {
        int[] assigned = new int[candidates.length];
        Arrays.fill(assigned, -1);
        int[] used = new int[available.length];
        for (int ingredient = first; ingredient < candidates.length; ingredient++)
            if (!augment(ingredient, first, candidates, available, assigned, used, new boolean[candidates.length], new boolean[available.length]))
                return false;
        return true;
    }

    private static boolean augment(int ingredient, int first, boolean[][] candidates, int[] available, int[] assigned, int[] used,
                                   boolean[] seenIngredients, boolean[] seenStacks) {
        if (seenIngredients[ingredient]) return false;
        seenIngredients[ingredient] = true;
        for (int stack = 0; stack < available.length; stack++) {
            // The visited sets stop the search from cycling through the same stacks and
            // ingredients.
            if (!candidates[ingredient][stack] || seenStacks[stack] || available[stack] <= 0) continue;
            seenStacks[stack] = true;
            // While this stack still has spare capacity, the ingredient takes it directly.
            if (used[stack] < available[stack]) {
                used[stack]++;
                assigned[ingredient] = stack;
                return true;
            }
            // Otherwise, try to move an ingredient already on this stack to another stack, which
            // frees a unit. Unprocessed ingredients still hold -1 and are skipped.
            for (int previous = first; previous < assigned.length; previous++)
                if (assigned[previous] == stack && augment(previous, first, candidates, available, assigned, used, seenIngredients, seenStacks)) {
                    assigned[ingredient] = stack;
                    return true;
                }
        }
        return false;
    }
}
