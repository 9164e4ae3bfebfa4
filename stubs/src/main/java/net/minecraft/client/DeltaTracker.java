// Stand-in for Minecraft's DeltaTracker (not the real class): a settable partial-tick holder.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    class DefaultValue implements DeltaTracker {
        private final float value;

        public DefaultValue(float value) { this.value = value; }

        @Override public float getGameTimeDeltaTicks() { return value; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        @Override public float getRealtimeDeltaTicks() { return value; }
    }

    /** A tracker whose partial tick a host loop or test sets. */
    class Timer implements DeltaTracker {
        private float deltaTicks;
        private float partialTick;
        private float pausedPartialTick;
        private boolean paused;

        public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
        public void setDeltaTicks(float deltaTicks) { this.deltaTicks = deltaTicks; }
        public void pause() { this.paused = true; this.pausedPartialTick = partialTick; }
        public void unPause() { this.paused = false; }

        @Override public float getGameTimeDeltaTicks() { return deltaTicks; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return !runsNormally ? 1.0F : paused ? pausedPartialTick : partialTick;
        }
        /**
         * Returns the same value as the game-time delta here; Minecraft keeps a separate real-time
         * delta.
         */
        @Override public float getRealtimeDeltaTicks() { return deltaTicks; }
    }
}
