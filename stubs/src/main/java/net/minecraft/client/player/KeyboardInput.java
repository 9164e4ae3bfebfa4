// Stand-in for Minecraft's KeyboardInput (not the real class): derives the movement fields from the
// options' key mappings like the real one.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    private static float calculateImpulse(boolean input, boolean otherInput) {
        if (input == otherInput) return 0.0F;
        return input ? 1.0F : -1.0F;
    }

    @Override
    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
        this.up = options.keyUp.isDown();
        this.down = options.keyDown.isDown();
        this.left = options.keyLeft.isDown();
        this.right = options.keyRight.isDown();
        this.forwardImpulse = calculateImpulse(this.up, this.down);
        this.leftImpulse = calculateImpulse(this.left, this.right);
        this.jumping = options.keyJump.isDown();
        this.shiftKeyDown = options.keyShift.isDown();
        if (isSneaking) {
            this.leftImpulse *= sneakingSpeedMultiplier;
            this.forwardImpulse *= sneakingSpeedMultiplier;
        }
    }
}
