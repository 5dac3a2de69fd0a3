/* Stand-in for Catnip's LerpedFloat: a float that chases a target one tick at a time and interpolates between ticks. */
package net.createmod.catnip.animation;

public class LerpedFloat {
    protected final boolean angular;
    protected float previousValue;
    protected float value;
    protected float chaseTarget;
    protected float chaseSpeed;
    protected Chaser chaseFunction = Chaser.LINEAR;

    protected LerpedFloat(boolean angular) { this.angular = angular; }

    public static LerpedFloat linear() { return new LerpedFloat(false); }

    public static LerpedFloat angular() { return new LerpedFloat(true); }

    public LerpedFloat startWithValue(double value) {
        this.previousValue = this.value = this.chaseTarget = (float) value;
        return this;
    }

    public LerpedFloat chase(double target, double speed, Chaser function) {
        this.chaseTarget = (float) target;
        this.chaseSpeed = (float) speed;
        this.chaseFunction = function;
        return this;
    }

    public void tickChaser() {
        previousValue = value;
        if (chaseFunction == null) return;
        float target = chaseTarget;
        if (angular) target = value + wrap(target - value);
        // Catnip first sets the value to the target once it is within a tiny epsilon. This stub
        // only applies the chaser, so an exponential chase keeps approaching without landing
        // exactly.
        value = chaseFunction.chase(value, chaseSpeed, target);
    }

    private static float wrap(float diff) {
        diff %= 360;
        if (diff < -180) diff += 360;
        if (diff >= 180) diff -= 360;
        return diff;
    }

    public float getValue() { return value; }

    public float getValue(float partialTicks) {
        if (angular) return previousValue + wrap(value - previousValue) * partialTicks;
        return previousValue + (value - previousValue) * partialTicks;
    }

    public float getChaseTarget() { return chaseTarget; }

    @FunctionalInterface
    public interface Chaser {
        Chaser EXP = exp(Double.MAX_VALUE);
        Chaser LINEAR = (c, s, t) -> (float) (c + Math.clamp(t - c, -s, s));

        float chase(double current, double speed, double target);

        static Chaser exp(double maxEffectiveSpeed) {
            return (c, s, t) -> (float) (c + Math.clamp((t - c) * s, -maxEffectiveSpeed, maxEffectiveSpeed));
        }
    }
}
