package gameview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.peldatec.common.game.android.FpsCounter;
import de.peldatec.common.game.android.GameConstants;

/**
 * Rendering is skipped whenever surfaceReady is false. The holder callbacks registered in the
 * constructor keep that flag in step with the surface.
 */
public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * holds all information about FPS behaviour...
     * 保存所有的FPS表现信息
     */
    public final FpsCounter fpsCounter;

    /**
     * Flag that is set while the surface is available for rendering
     * 当绘制面板可用于渲染时设置的标志
     */
    public volatile boolean surfaceReady = false;

    /**
     * Flag determining if we use a hardware accelerated canvas for rendering
     * 标记决定我们渲染时是否使用硬件加速的画布
     */
    public boolean useHardwareAcceleration;

    /**
     * Are hardware accelerated canvas supported at all?
     * 硬件加速的画布是否支持
     */
    public static final boolean hardwareAccelerationSupported = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !"samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER);

    /**
     * Surface we render to
     * 绘制面板
     */
    public final SurfaceHolder surfaceHolder;

    /**
     * @param context the Android context in which the object is used
     *
     * @param context 使用对象时的 Android 上下文
     */
    public GameSurfaceView(Context context) {
        super(context);

        // init FPS counter
        // 初始化帧率计数器
        this.fpsCounter = new FpsCounter();
        this.fpsCounter.frameCount = 0;
        this.fpsCounter.accumulatedTime = 0;
        this.fpsCounter.lastTime = 0L;
        this.fpsCounter.fps = 0;

        // let's try to use harware acceleration if available
        // 尝试使用硬件加速
        this.useHardwareAcceleration = hardwareAccelerationSupported;

        // A view needs focus to receive key events, which onKeyPreIme and the key handlers rely
        // on. Being clickable lets it take touches.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        this.requestFocus();

        // use a transparent pixel format for the window
        // 为窗体使用透明的像素格式
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setFormat(PixelFormat.TRANSPARENT);
        }

        // prepare to render our screen
        // 准备渲染我们的屏幕
        this.surfaceHolder = this.getHolder();

        // Fails at construction instead of on the first frame, since every render path
        // dereferences surfaceHolder.
        if (this.surfaceHolder == null) {
            throw new IllegalStateException("Can't acquire SurfaceView's holder object");
        }
        // Registers this view so that surfaceCreated and surfaceDestroyed toggle surfaceReady.
        this.surfaceHolder.addCallback(this);
    }

    /**
     * Canvas painted in the window
     * 画布在窗体中被绘制
     *
     */
    public abstract void paintCanvas(Canvas canvas);

    /**
     * Canvas painted in the window
     * 画布在窗体中被绘制
     */
    public void renderFrame() {
        // render canvas only when surface is ready
        // 只有当监视器准备好了，我们再进行渲染画布
        if (!this.surfaceReady) { return; }

        // get canvas
        // 拿到画布
        if (this.surfaceHolder.getSurface().isValid()) {
            // prepare canvas
            // 准备画布
            Canvas canvas = null;

            // fetch canvas and paint to it
            // 取出画布、粉刷它
            try {
                // lockHardwareCanvas needs API 26. The flag starts true only on such devices, and
                // setUseHardwareAcceleration refuses it below 26.
                canvas = this.useHardwareAcceleration ? this.surfaceHolder.lockHardwareCanvas() : this.surfaceHolder.lockCanvas();
                // lockCanvas can return null when the surface is unavailable. Then nothing is
                // painted and the FPS counter does not tick.
                if (canvas != null) {

                    this.paintCanvas(canvas);

                    // update fps counter
                    // 更新帧率计数器
                    this.fpsCounter.tick();
                }
            } finally {
                // release canvas and make it visible
                // 释放并使其可视化
                if (canvas != null) {
                    // Unlocks exactly once per successful lock, even if paintCanvas threw. An
                    // IllegalStateException here is logged and not rethrown.
                    try {
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (final IllegalStateException e) {
                        Log.w(GameSurfaceView.this.getClass().getSimpleName(), "Problem in Surface.unlockCanvasAndPost", e);
                    }
                }
            }
        }
    }

    /**
     * Getter for the current frames per second speed.
     * @return current frames per second speed as an integer, e.g. 60 for a rate of 60 fps
     *
     * 取当前的帧率速度
     * 返回当前帧率速度作为一个整型，如60，每秒60帧
     */
    public int getFPS() {
        return this.fpsCounter.fps;
    }

    /**
     * Motion Event handler for::
     *      Generic motion events with source class {@link InputDevice#SOURCE_CLASS_JOYSTICK}.
     * Joystick move events are read but not consumed.
     * 动作事件处理器
     * 普通的动作事件以操纵杆的来源
     * 操纵杆的移动事件被读取但不被消耗
     */
    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        try {
            // Joystick moves are read but return false, so they stay unconsumed. Any exception,
            // for example from a device without an X or Y range, also returns false.
            if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
                final InputDevice device = event.getDevice();
                final InputDevice.MotionRange rangeX = device.getMotionRange(MotionEvent.AXIS_X);
                final InputDevice.MotionRange rangeY = device.getMotionRange(MotionEvent.AXIS_Y);
                final float x = event.getAxisValue(MotionEvent.AXIS_X) / rangeX.getMax();
                final float y = event.getAxisValue(MotionEvent.AXIS_Y) / rangeY.getMax();

                return false;
            }

            return super.onGenericMotionEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Menu and back keys are handled as usual,
     * all other key events are redirected to the onKeyDown() and onKeyUp() methods.
     *
     * 菜单和返回键照常处理
     * 其他按键事件重定向到键盘按下和抬起的方法
     */
    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent msg) {
        int defaultValue = GameConstants.DEFAULT;
        switch (keyCode) {
            // Menu and back take the normal path. Every other key reaches the game before the
            // input method does. Any action other than ACTION_DOWN is treated as a key up.
            case KeyEvent.KEYCODE_MENU:
                // fallthru
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyPreIme(keyCode, msg);

            default:
                if (msg.getAction() == KeyEvent.ACTION_DOWN) {
                    return this.onKeyDown(keyCode, msg);
                } else {
                    return this.onKeyUp(keyCode, msg);
                }
        }
    }

    /**
     * Built in event handler method called when the visibility of the view changes.
     * This is used here to render a frame of the game view.
     *
     * 内建的事件处理器方法，当界面的可视性改变的时候被调用
     * 使用这个来渲染一帧游戏画面
     *
     * @param visibility the new visibility state of the view
     */
    @Override
    public final void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Renders once on every visibility change. renderFrame returns early if the surface is not
        // ready yet.
        this.renderFrame();
    }

    /**
     * @param useHardwareAcceleration <code>true</code> if we should use a hardware accelerated canvas for rendering
     * @throws IllegalStateException If a hardware acceleration is requested but not supported
     *
     * @param useHardwareAcceleration 如果我们应用硬件加速画布去渲染，设置为真
     * 如果硬件加速是被要求的，但是不被支持，抛异常
     */
    public void setUseHardwareAcceleration(final boolean useHardwareAcceleration) throws IllegalStateException {
        // Only the API level is checked here. Enabling may therefore succeed on devices the static
        // default left off, while disabling is always allowed.
        if (useHardwareAcceleration && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            throw new IllegalStateException("Can't use hardware accelerated SurfaceView no devices with API version < 26");
        }

        this.useHardwareAcceleration = useHardwareAcceleration;
    }

    /**
     * The surface is available, so frames may be rendered to it.
     * 图形界面可用，可以渲染帧
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceReady is volatile, so a render thread sees this change without locking.
        this.surfaceReady = true;
    }

    /**
     * We must make sure that we stop rendering frames to the surface.
     * 我们必须确保停止重新绘制图形界面
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceReady = false;
    }

}
