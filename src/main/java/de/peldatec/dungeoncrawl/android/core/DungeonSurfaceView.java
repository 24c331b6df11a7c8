/*
 * Threaded variant of the game view. It paints into a BufferedCanvas through the ThreadedGameView
 * base and sends touch, key-up and trackball input to its own InputHandler. It starts with the
 * running flag cleared. On each surface change it asks for a redraw before it passes the current
 * size and scale to the input handler.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.PaintCanvas;
import gameview.ThreadedGameView;
import gameview.BufferedCanvas;

/**
 * Game view that draws the game and forwards input events to the input handler
 *
 */
public final class DungeonSurfaceView extends ThreadedGameView {

    public final DungeonCrawlGame game;
    public final InputHandler inputHandler;

    public DungeonSurfaceView(final DungeonCrawlGame game, final Context context, final GameEngine gameEngine, final float scaleX) {
        super(context, gameEngine, new BufferedCanvas());

        this.game = game;
        // Leaves the inherited running flag false after construction, so the view starts out
        // marked as not running.
        this.running = false;
        this.inputHandler = new InputHandler(game, this);
        // Both scale factors take scaleX, so rendering and input mapping use one uniform scale.
        super.scaleX = super.scaleY = scaleX;
        this.setKeepScreenOn(true);
    }

    @Override
    public final boolean onGameTouch(final MotionEvent event) {
        return inputHandler.handleTouch(event);
    }

    @Override
    public final void onCanvasReady(final PaintCanvas canvas) {
        // The renderer is fetched from the game each frame, not stored in the view.
        DungeonCrawlGame.getRendererOf(game).paintFrame(canvas);
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The base class receives the key only when the handler returns false, because ||
        // short-circuits.
        return inputHandler.handleKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTrackballEvent(final MotionEvent event) {
        return inputHandler.handleTrackball(event) || super.onTrackballEvent(event);
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        // postInvalidate queues a redraw on the UI thread and may be called from any thread. The
        // new size is therefore drawn even if no other change triggers it.
        this.postInvalidate();
        inputHandler.onSurfaceChanged(getHolder(), scaleX, viewWidth, viewHeight);
    }
}
