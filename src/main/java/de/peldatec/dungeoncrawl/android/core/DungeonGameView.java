/*
 * Android game view that paints frames and forwards touch, key-up and trackball input to an
 * InputHandler it creates for itself. Drawing happens when the BasicGameView base calls
 * onCanvasReady, using a SimpleRenderer. Each frame asks the game for its renderer. Surface size
 * changes are passed on to the input handler with the current scale.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.PaintCanvas;
import gameview.BasicGameView;
import gameview.SimpleRenderer;

/**
 * Game view that draws the game and forwards input events to the input handler
 *
 */
public final class DungeonGameView extends BasicGameView {

    public final DungeonCrawlGame game;
    public final InputHandler inputHandler;

    public DungeonGameView(final DungeonCrawlGame game, final Context context, final GameEngine gameEngine, final float scaleX) {
        super(context, gameEngine, new SimpleRenderer());

        this.game = game;
        // The handler is given this view as well as the game and is created once, so it lives
        // exactly as long as the view.
        this.inputHandler = new InputHandler(game, this);
        // Both scale factors take scaleX, so drawing and input mapping use one uniform scale.
        super.scaleX = super.scaleY = scaleX;
        this.setKeepScreenOn(true);
    }

    @Override
    public final boolean onGameTouch(final MotionEvent event) {
        return inputHandler.handleTouch(event);
    }

    @Override
    public final void onCanvasReady(final PaintCanvas canvas) {
        // The renderer is looked up from the game on every frame rather than cached in this view.
        DungeonCrawlGame.getRendererOf(game).paintFrame(canvas);
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The || short-circuits, so the base class sees the key only when the handler returns
        // false. Keys the handler consumes never reach default view handling.
        return inputHandler.handleKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTrackballEvent(final MotionEvent event) {
        return inputHandler.handleTrackball(event) || super.onTrackballEvent(event);
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // Uses the view's own measured size and holder instead of the callback's width, height and
        // holder arguments.
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        inputHandler.onSurfaceChanged(getHolder(), scaleX, viewWidth, viewHeight);
    }
}
