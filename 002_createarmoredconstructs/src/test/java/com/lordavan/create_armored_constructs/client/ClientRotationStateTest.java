/*
 * The placement rotation index wraps within a full turn while the ghost's target angle keeps
 * turning the same way, so the eased preview never sweeps back across the wrap.
 */
package com.lordavan.create_armored_constructs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClientRotationStateTest {

    @Test
    void indexWrapsWhileTheAngleKeepsTurning() {
        ClientRotationState.reset();
        try {
            for (int i = 0; i < 5; i++) ClientRotationState.cycleClockwise();
            assertEquals(1, ClientRotationState.rotation);
            assertEquals(450f, ClientRotationState.targetAngleDeg);
            ClientRotationState.cycleCounterClockwise();
            ClientRotationState.cycleCounterClockwise();
            assertEquals(3, ClientRotationState.rotation);
            assertEquals(270f, ClientRotationState.targetAngleDeg);
        } finally {
            ClientRotationState.reset();
        }
    }
}
