/*
 * Lets cook-off code query a Tracks body's queued force and detachment, and disable its drive.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

/** Cook-off control hooks for a Tracks body. */
public interface TracksCookoffAccess {
	boolean arcon$isCookoffForceQueued();
	boolean arcon$isCookoffDetached();
	void arcon$disableCookoffDrive();
}
