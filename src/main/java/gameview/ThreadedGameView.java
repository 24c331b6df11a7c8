package gameview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.PaintCanvas;

import java.util.List;

/**
 * Game view that renders its content in a background thread.
 * 在后台线程中渲染屏幕的游戏界面
 */
public abstract class ThreadedGameView extends TouchGameView implements Runnable {

    /**
     * Is the rendering thread running? Cleared to stop it.
     * 渲染线程是否在运行，清除后停止线程
     */
    public volatile boolean running;

    /**
     * The most recently started rendering thread.
     * 最近启动的渲染线程
     */
    private volatile Thread renderThread;

    /**
     * @param context the Android context in which the object is used
     * @param game the game controlled in this game view
     * @param gameCanvas the game canvas painted to
     *
     * @param context Android上下文，对象被使用
     * @param game 游戏在这个游戏界面中被控制
     * @param gameCanvas 被传递到的游戏画布
     */
    public ThreadedGameView(Context context, GameEngine game, PaintCanvas gameCanvas) {
        super(context, game, gameCanvas);
    }

    /**
     * Requests a redraw once the view is attached to the window.
     * 视图附加到窗体后请求重绘
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.postInvalidate();
    }

    /**
     * Canvas painted in the window
     * 画布在窗体中被绘制
     */
    @Override
    public final void onDraw(Canvas canvas) {
        this.paintCanvas(canvas);
    }

    /**
     * Canvas painted in the window
     * 画布在窗体中被绘制
     */
    @Override
    public final void renderFrame() {
        // render canvas only when surface is ready
        // 只有监视器准备好了，才绘制画布
        if (!this.surfaceReady) {
            return;
        }

        // let the game prepare the frame
        // 让游戏准备这一帧
        this.onCanvasReady(this.gameCanvas);
        // Order matters: the game fills the canvas, the frame is committed, and only then is the
        // render thread woken.
        this.getGameCanvas().commitFrame();

        // update rendering thread
        // 更新渲染线程
        synchronized (this.gameCanvas) {
            // notify requires the gameCanvas monitor. If the render thread is between painting and
            // waiting, the wake-up is lost and that frame waits for the next notify.
            this.gameCanvas.notify();
        }
    }

    /**
     * Starts the rendering thread
     * 启动渲染线程
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);

        // Starts a new thread on every surfaceCreated. running is set to true here, before the
        // thread starts.
        final Thread renderThread = new Thread(ThreadedGameView.this);
        renderThread.setPriority(Thread.MAX_PRIORITY);
        this.renderThread = renderThread;
        this.running = true;
        renderThread.start();
    }

    /**
     * Stops the rendering thread
     * 停止渲染线程
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        // make sure thread is terminated
        // 确保进行线程终止
        this.running = false;
        // running is cleared before this notify, so the woken thread sees false and leaves its
        // loop.
        synchronized (this.gameCanvas) {
            // wake thread up
            // 唤醒线程
            this.gameCanvas.notify();
        }
    }

    /**
     * Loop of the game rendering in the background while the view is running
     * 在后台循环渲染游戏画面
     */
    @Override
    public final void run() {
        // Paints and waits under the gameCanvas monitor. This keeps renderFrame's notify from
        // landing while a frame is being painted.
        while (this.running && this.renderThread == Thread.currentThread()) {
            // render a frame if the surface is valid
            // 如果绘制面板有效就渲染一帧
            if (this.surfaceHolder.getSurface().isValid()) {
                // get canvas
                // 拿到画布
                synchronized (this.gameCanvas) {
                    Canvas canvas = null;
                    try {
                        canvas = this.useHardwareAcceleration ? this.surfaceHolder.lockHardwareCanvas() : this.surfaceHolder.lockCanvas();

                        // make sure that we have something we can paint to
                        // 确保我们有东西我们可以粉刷
                        if (canvas != null) {
                            // render canvas
                            // 渲染画布
                            this.paintCanvas(canvas);
                        }
                    } finally {
                        // release canvas and make it visible
                        // 释放画布且使其可视化
                        if (canvas != null) {
                            this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }

            // A spurious wakeup or an interrupt only causes one extra paint, because the loop
            // rechecks running.
            synchronized (this.gameCanvas) {
                try {
                    // wait until we are able to render the next frame
                    // 一直等到我们可以渲染下一帧
                    if (this.running && this.renderThread == Thread.currentThread()) {
                        this.gameCanvas.wait();
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Replays the recorded draw operations of the game canvas onto the given canvas.
     * 将游戏画布记录的绘制操作绘制到给定的画布上
     */
    @Override
    public final void paintCanvas(final Canvas canvas) {
        // render only while the surface is ready
        // 只有绘制面板准备好了才渲染
        if (!this.surfaceReady) { return; }

        // paint canvas owned by game
        // 被游戏拥有的画布
        final BufferedCanvas gameCanvas = this.getGameCanvas();

        // make sure that nobody else is doing something on this canvas,
        // esp. the draw operation list
        // 确保没有其他人去做一些事在画布上
        // 特别是图形操作表
        synchronized ((List) gameCanvas.buffer.operations) {
            // When called from run, gameCanvas is already locked, so the lock order is gameCanvas
            // and then the operation list. Code holding the list must not then lock gameCanvas, or
            // the two can deadlock.
            try {
                // it's important that we set the dimensions of the canvas here!
                // 这很重要，我们设置尺寸的画布
                gameCanvas.width = canvas.getWidth();
                // Size is copied from the target canvas on every paint, so the game sees the real
                // surface size on its next frame.
                gameCanvas.height = canvas.getHeight();

                // fetch all canvas drawing operations and paint them in the correct order
                // 取得所有的画布绘制操作，并按正确的顺序粉刷
                final List canvasDrawOperations = (List) gameCanvas.buffer.operations;
                // Iterates up to operationCount, not the list size, so entries past it are
                // ignored. A larger count makes get() throw, and the catch below logs it.
                final int numCanvasDrawOperations = gameCanvas.operationCount;
                // drawPaint fills the whole canvas first, so every frame is drawn from scratch.
                canvas.drawPaint(gameCanvas.backgroundPaint);

                for (int i = 0; i < numCanvasDrawOperations; ++i) {
                    // fetch an operation
                    // 取得一个操作
                    final DrawOperation dop = (DrawOperation) canvasDrawOperations.get(i);
                    switch (dop.type) {
                        case 1:
                            canvas.drawBitmap(dop.bitmap, dop.x, dop.y, dop.getPaint());
                            break;

                        case 2:
                            // the whole bitmap, scaled into the operation's rectangle
                            canvas.drawBitmap(dop.bitmap, (Rect) null, new RectF(dop.x, dop.y, dop.x + dop.width, dop.y + dop.height), dop.getPaint());
                            break;

                        case 3:
                            canvas.drawBitmap(dop.bitmap, dop.useMatrix ? dop.matrix : null, dop.getPaint());
                            break;

                        case 4:
                            canvas.drawText(dop.text, dop.x, dop.y, dop.getPaint());
                            break;

                        case 5:
                            canvas.drawRect(dop.x, dop.y, dop.x + dop.width, dop.y + dop.height, dop.getPaint());
                            break;

                        case 6: {
                            // draw an integer, caching its string form
                            // 绘制整数，并缓存其字符串
                            final int value = dop.value;
                            // The cache is static and never trimmed. Each distinct value keeps its
                            // string for the life of the process instead of being formatted every
                            // frame.
                            final SparseArray numberStrings = BufferedCanvas.numberStrings;
                            String text = (String) numberStrings.get(value);
                            if (text == null) {
                                text = Integer.toString(value);
                                numberStrings.put(value, text);
                            }
                            canvas.drawText(text, dop.x, dop.y, dop.getPaint());
                            break;
                        }

                        case 7:
                            // Saves and restores must pair up within the list. A restore without a
                            // matching save throws, which ends the rest of the frame via the catch
                            // below.
                            canvas.save();
                            break;

                        case 8:
                            canvas.restore();
                            break;

                        case 9:
                            // A null matrix resets the canvas transform to identity.
                            canvas.setMatrix(dop.useMatrix ? dop.matrix : null);
                            break;

                        case 10:
                            canvas.drawColor(dop.value);
                            break;

                        default:
                            // An unknown type aborts the remaining operations. The exception is
                            // caught below and logged, so painting does not crash.
                            throw new UnsupportedOperationException("Canvas Operation '" + dop.type + "' not supported yet.");
                    }
                }
            } catch (final RuntimeException e) {
                Log.w(BufferedCanvas.class.getSimpleName(), "Exception while drawing frame", e);
            }
        }

        // Counts the frame even when drawing stopped early on an exception.
        this.fpsCounter.tick();
    }

    @Override
    public BufferedCanvas getGameCanvas() {
        // Assumes the constructor received a BufferedCanvas. Any other PaintCanvas throws
        // ClassCastException on first use.
        return (BufferedCanvas) super.getGameCanvas();
    }

}
