package gameview;

import android.content.Context;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import de.peldatec.common.game.android.GameControlsHandler;
import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.GameScreen;
import de.peldatec.common.game.android.PaintCanvas;

import app.common.util.ServiceLocator;
import support.LocationUtils;
import touch.TouchPointer;
import tracking.TouchTracker;

import java.util.ArrayList;

/**
 * Game view that supports touch events.
 * 接收触屏事件的游戏视图
 */
public abstract class TouchGameView extends GameSurfaceView implements GameScreen {

    /**
     * Screen width scaling factor
     * 屏幕宽度数字上的缩放因子
     */
    public float scaleX = 1;
    /**
     * Screen height scaling factor
     * 屏幕高度数字上的缩放因子
     */
    public float scaleY = 1;

    /**
     * Game controlled by this screen
     * 被本游戏场景控制的游戏
     */
    public final GameEngine game;
    /**
     * Carrier of the currently rendered game canvas
     * 当前渲染的游戏画布的载体
     */
    public final PaintCanvas gameCanvas;

    /**
     * @param context the Android context in which the object is used
     * @param game the game controlled in this game view
     * @param gameCanvas the game canvas painted to
     *
     * @param context 使用对象时的 Android 上下文
     * @param game 在这个游戏视图中被控制的游戏
     * @param gameCanvas 画布
     */
    public TouchGameView(Context context, GameEngine game, PaintCanvas gameCanvas) {
        super(context);

        this.game = game;
        this.gameCanvas = gameCanvas;
    }

    /**
     * Game controlled by this screen
     * 被本游戏场景控制的游戏
     */
    public GameEngine getGame() {
        return this.game;
    }

    /**
     * Carrier of the currently rendered game canvas
     * 当前渲染的游戏画布的载体
     */
    public PaintCanvas getGameCanvas() {
        return this.gameCanvas;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    /**
     * Forwards key events ({@link KeyEvent#ACTION_DOWN}) to the game controls handler.
     * 转发键盘事件到游戏控制处理器
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent msg) {
        // fetch key code and pass to game
        // 提取按键代码并且传递到游戏
        if (this.game.isRunning()) {
            // look up the key in the game controls handler
            // 在游戏控制处理器中查找按键
            final GameControlsHandler gameControlsHandler;
            // The lookup runs while holding the handler's monitor, so it does not interleave with
            // other code that synchronizes on the same handler. It is skipped entirely while the
            // game is not running.
            synchronized (gameControlsHandler = this.game.getGameControlsHandler()) {
                LocationUtils.consume(gameControlsHandler.keyBindings.get(keyCode));
            }
        }

        // Always delegated afterwards, so the superclass result alone decides whether the key
        // counts as consumed.
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Forwards key events ({@link KeyEvent#ACTION_UP}) to the game controls handler.
     * 转发键盘事件到游戏控制处理器
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // fetch key code and pass to game
        // 提取按键代码并且传递到游戏
        if (this.game.isRunning()) {
            // look up the key in the game controls handler
            // 在游戏控制处理器中查找按键
            final GameControlsHandler gameControlsHandler;
            synchronized (gameControlsHandler = this.game.getGameControlsHandler()) {
                LocationUtils.consume(gameControlsHandler.keyBindings.get(keyCode));
            }
        }

        return super.onKeyUp(keyCode, msg);
    }

    /**
     * Called on any touch event in this view.
     * Forwards the event if the game doesn't consume it.
     *  在视图中所有的触屏事件中调用
     *  如果游戏没有消耗事件就传播事件
     *
     * @param event fired touch event
     * @return <code>true</code> if the event was consumed
     */
    public final boolean onTouchEvent(MotionEvent event) {
        // fetch game control handler for game control
        // 取游戏控制游戏控制处理器
        GameControlsHandler gameControlsHandler = (GameControlsHandler) ServiceLocator.instance.services.get(
                GameControlsHandler.class
        );

        // if the game doesn't consume the touch itself we pass it on
        // 如果游戏本身不处理触摸，我们继续传递
        boolean consumed = true;
        // The tracker and the superclass see the event only when onGameTouch returns false.
        // Otherwise it is reported as consumed here.
        if (this.onGameTouch(event) == false) {
            // The handler comes from a service lookup and may be missing. In that case only the
            // superclass receives the event.
            if (gameControlsHandler != null) {
                // register the touching pointer and notify the listeners
                // 记录触摸指针并通知监听器
                TouchTracker tracker = gameControlsHandler.touchTracker;
                // The low byte holds the action code and bits 8 to 15 hold the pointer index. For
                // example, 0x0105 is action 5 for pointer index 1.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                ArrayList listeners = (ArrayList) tracker.listeners;
                if (listeners != null) {
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    SparseArray pointers = (SparseArray) tracker.pointers;
                    // A pointer id gets a TouchPointer the first time it is seen. Nothing here
                    // removes entries, so one stays per id ever seen.
                    if (pointers.get(pointerId) == null) {
                        pointers.put(pointerId, new TouchPointer());
                    }
                    int size = listeners.size();
                    for (int i = 0; i < size; i++) {
                        LocationUtils.consume(listeners.get(i));
                    }
                }
            }

            // let else consume the event as well
            // 让其他接管事件
            consumed = super.onTouchEvent(event);
        }

        return consumed;
    }

    /**
     * Called when a new frame should be prepared on the game canvas.
     * 当需要在游戏画布上准备新的一帧时调用
     * @param canvas the current game canvas
     */
    public abstract void onCanvasReady(PaintCanvas canvas);

    /**
     * Called on any touch event in this view before it is forwarded.
     * 在视图中所有的触屏事件传播之前调用
     *
     * @param event fired touch event
     * @return <code>true</code> if the event was consumed
     * @return 如果事件消耗则返回真
     */
    public abstract boolean onGameTouch(MotionEvent event);

}
