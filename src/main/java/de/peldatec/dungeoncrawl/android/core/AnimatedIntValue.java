/*
 * Animates an integer upward toward a target over a fixed 1500 ms window, linearly from the value
 * held when the window started, while a lower target shows at once. setTargetValue must run first,
 * or getAnimatedValue returns 0.
 */
package de.peldatec.dungeoncrawl.android.core;

public final class AnimatedIntValue {

    public long startTime;
    public boolean animating = false;
    public Integer currentValue = null;
    public Integer targetValue = null;

    public final int getAnimatedValue() {
        if (!(this.currentValue != null)) {
            this.animating = true;
            return 0;
        } else if (this.currentValue.intValue() >= this.targetValue.intValue()) {
            this.animating = false;
            this.currentValue = this.targetValue;
            return this.targetValue.intValue();
        } else {
            this.animating = true;
            long now = System.currentTimeMillis();
            long start = this.startTime;
            if (now >= start + 1500L) {
                this.currentValue = this.targetValue;
                return this.currentValue.intValue();
            } else {
                int difference = this.targetValue.intValue() - this.currentValue.intValue();
                // currentValue keeps the window's start value until the end: start 10, target 40,
                // 750 ms in gives 30 * 750 / 1500 + 10 = 25.
                return (int) Math.min((long) difference * (now - start) / 1500L + (long) this.currentValue.intValue(), this.targetValue.intValue());
            }
        }
    }

    public final void setTargetValue(int value) {
        if (!(this.currentValue != null)) {
            this.currentValue = value;
            this.targetValue = value;
            this.startTime = System.currentTimeMillis();
        } else if (this.targetValue.intValue() != value) {
            // The window restarts only after the last animation finished; mid-animation the old
            // start time is kept, so the new target is still reached 1500 ms after it.
            if (this.currentValue.intValue() >= this.targetValue.intValue()) {
                this.startTime = System.currentTimeMillis();
            }

            this.targetValue = value;
        }
    }
}
