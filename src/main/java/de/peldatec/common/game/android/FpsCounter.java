package de.peldatec.common.game.android;

/**
 * Counts FPS values
 *
 */
public final class FpsCounter {

    public int fps, accumulatedTime, frameCount;
    public long lastTime;

    /**
     * Called to tick a frame
     */
    public final void tick() {
        // Calculate FPS
        // Add previous frame details to accumulatedTime and delta counters
        final long now = System.currentTimeMillis();

        if (this.lastTime != 0) {
            this.accumulatedTime += now - this.lastTime;
            this.frameCount++;
            // Update FPS and reset counters once per 10 frames
            if (this.frameCount == 10) {
                this.fps = 10000 / Math.max(1, accumulatedTime);

                this.accumulatedTime = 0;
                this.frameCount = 0;
            }
        }
        this.lastTime = now;
    }
}
