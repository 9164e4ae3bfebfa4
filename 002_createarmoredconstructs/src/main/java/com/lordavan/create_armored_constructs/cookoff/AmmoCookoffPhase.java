/*
 * Persisted by ordinal, so reordering constants changes saved incidents.
 */
package com.lordavan.create_armored_constructs.cookoff;

public enum AmmoCookoffPhase { NORMAL, IGNITION, BURNING, CRITICAL, DETONATION, POST_BURN }
