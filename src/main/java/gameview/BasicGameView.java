package gameview;

import android.content.Context;
import android.graphics.Canvas;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.PaintCanvas;

/**
 * Game view that draws each frame directly onto the surface, on the thread that renders the frame
 */
public abstract class BasicGameView extends TouchGameView {

    /**
     * @param context    the Android context in which the object is used
     * @param game       the game controlled in this game view
     * @param gameCanvas the renderer drawing onto the surface's canvas
     */
    public BasicGameView(final Context context, final GameEngine game, final PaintCanvas gameCanvas) {
        super(context, game, gameCanvas);
    }

    /**
     * Let the game draw the frame onto the surface's canvas
     */
    @Override
    public void paintCanvas(final Canvas canvas) {
        ((SimpleRenderer) this.gameCanvas).canvas = canvas;
        onCanvasReady(this.gameCanvas);
    }
}
