// Stand-in for Catnip's LerpedFloat (not the real class): a value that chases a target each tick,
// with the real chase math and partial-tick interpolation.
package net.createmod.catnip.animation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

public class LerpedFloat {
    protected Interpolator interpolator;
    protected float previousValue;
    protected float value;
    protected Chaser chaseFunction;
    protected float chaseTarget;
    protected float chaseSpeed;
    protected boolean angularChase;
    protected boolean forcedSync;

    public LerpedFloat(Interpolator interpolator) {
        this.interpolator = interpolator;
        this.chaseFunction = Chaser.IDLE;
    }

    public static LerpedFloat linear() {
        return new LerpedFloat((p, c, t) -> (float) Mth.lerp(p, c, t));
    }

    public static LerpedFloat angular() {
        LerpedFloat f = new LerpedFloat((p, c, t) -> (float) (c + p * wrapDegrees((float) (t - c))));
        f.angularChase = true;
        return f;
    }

    public LerpedFloat startWithValue(double value) {
        float f = (float) value;
        this.previousValue = f;
        this.chaseTarget = f;
        this.value = f;
        return this;
    }

    public LerpedFloat chase(double value, double speed, Chaser chaseFunction) {
        updateChaseTarget((float) value);
        this.chaseSpeed = (float) speed;
        this.chaseFunction = chaseFunction;
        return this;
    }

    public LerpedFloat disableSmartAngleChasing() {
        angularChase = false;
        return this;
    }

    public void updateChaseTarget(float target) {
        if (angularChase) target = value + wrapDegrees(target - value);
        this.chaseTarget = target;
    }

    public boolean updateChaseSpeed(double speed) {
        float prev = this.chaseSpeed;
        this.chaseSpeed = (float) speed;
        return !Mth.equal(prev, speed);
    }

    public void tickChaser() {
        previousValue = value;
        if (chaseFunction == null) return;
        if (Mth.equal((double) value, chaseTarget)) {
            value = chaseTarget;
            return;
        }
        value = (float) chaseFunction.chase(value, chaseSpeed, chaseTarget);
    }

    public void setValueNoUpdate(double value) {
        this.value = (float) value;
    }

    public void setValue(double value) {
        this.previousValue = this.value;
        this.value = (float) value;
    }

    public float getValue() {
        return getValue(1);
    }

    public float getValue(float partialTicks) {
        return interpolator.interpolate(partialTicks, previousValue, value);
    }

    public boolean settled() {
        return Mth.equal((double) previousValue, value) && (chaseFunction == null || Mth.equal((double) value, chaseTarget));
    }

    public float getChaseTarget() {
        return chaseTarget;
    }

    public void forceNextSync() {
        forcedSync = true;
    }

    /**
     * This stub never writes a "Force" key and never clears forcedSync, so forceNextSync has no
     * effect here and readNBT on a client packet keeps the current value. Catnip instead writes
     * "Force" once after forceNextSync, so the receiver resets to the sent value.
     */
    public CompoundTag writeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Value", value);
        tag.putFloat("Target", chaseTarget);
        tag.putFloat("Speed", chaseSpeed);
        return tag;
    }

    public void readNBT(CompoundTag tag, boolean clientPacket) {
        if (!clientPacket || tag.contains("Force"))
            startWithValue(tag.getFloat("Value"));
        chaseTarget = tag.getFloat("Target");
        chaseSpeed = tag.getFloat("Speed");
    }

    private static float wrapDegrees(float deg) {
        float f = deg % 360f;
        if (f >= 180f) f -= 360f;
        if (f < -180f) f += 360f;
        return f;
    }

    @FunctionalInterface
    public interface Interpolator {
        float interpolate(double progress, double current, double target);
    }

    @FunctionalInterface
    public interface Chaser {
        Chaser IDLE = (c, s, t) -> c;
        Chaser EXP = exp(Double.MAX_VALUE);
        Chaser LINEAR = (c, s, t) -> c + Mth.clamp(t - c, -s, s);

        static Chaser exp(double maxEffectiveSpeed) {
            return (c, s, t) -> c + Mth.clamp((t - c) * s, -maxEffectiveSpeed, maxEffectiveSpeed);
        }

        double chase(double current, double speed, double target);
    }
}
