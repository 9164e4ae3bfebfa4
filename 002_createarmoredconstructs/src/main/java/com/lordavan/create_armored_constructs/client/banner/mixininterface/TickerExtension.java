package com.lordavan.create_armored_constructs.client.banner.mixininterface;

/**
 * Add accessor methods for the TickerExtension mixin.
 */
public interface TickerExtension {
    /**
     * Starts or stops the ticker.
     * @param value true to start, false to stop
     */
    void arcon$setPlaying(boolean value);

    /**
     * True if the ticker is running.
     * @return the state of the ticker.
     */
    boolean arcon$isPlaying();
}
