package de.peldatec.common.game.android;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.util.LruCache;
import android.view.WindowManager;

import app.charactercreation.OwnerHolder;
import de.peldatec.common.game.object.Updatable;
import de.peldatec.dungeoncrawl.android.core.SimpleConsumer;
import app.util.ErrorReporter;
import app.model.GameModelListener;
import tasks.ListenerAction;
import threading.ThreadUtils;
import app.ui.BaseActivity;
import app.common.util.ServiceLocator;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;

import java.util.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base class for the game engines.<br/>
 * The game class implements {@link GameHost}.
 */
public abstract class GameEngine implements Runnable, GameHost, Updatable {

    private static final String TAG = "m";
    private static final Matrix MATRIX_IDENTITY = new Matrix();
    /**
     * The GameView on which the game is running
     */
    private GameScreen screen;
    /**
     * If true, the game is running, i.e. in the game loop
     */
    private volatile boolean isRunning;
    /**
     * If true, the game is paused
     */
    private volatile boolean isPaused;
    /**
     * Game model listeners
     */
    private final List<GameModelListener> gameModelListeners = new ArrayList<GameModelListener>();
    /**
     * Transformation used for loading game images
     */
    private final Matrix transform = new Matrix();
    /**
     * The target number of frames per second.<br/>
     * The game will not calculate frames more often than this value.
     */
    private int targetFPS = 30;
    /**
     * the number of frames per second the game is calculating
     */
    protected int fps = 0;
    /**
     * the time the game had to sleep per second
     */
    protected int lastSleepTime = 0;
    /**
     * the game time starts at 0 and is increased by the amount of
     * milliseconds that passed between frames
     */
    private long gameTimeMillis = 0;
    /**
     * Used to cache loaded bitmaps
     */
    private final BitmapCache bitmapCache;
    /**
     * Used to cache bit masks for images.
     */
    private final LruCache<Long, long[]> bitmaskCache = new LruCache<Long, long[]>(256);
    /**
     * The Activity we are running in
     */
    protected final GameActivity context;
    /**
     * Scaling of the view in per 1024 factors
     */
    private final int scale1024;
    /**
     * if true, we send an email in the case of an error
     */
    private boolean doSendErrorEmail = false;
    /**
     * if true, we adapt the framerate and reduce it if the game idles
     */
    private boolean useAdaptiveFrameRate = false;
    /**
     * if true, the UI was modified and should be redrawn as soon as possible
     */
    private boolean uiWasModified = false;

    /**
     * Initialize the game engine
     *
     * @param _context  the activity we are running in
     * @param _scale1024 scaling
     */
    public GameEngine(final GameActivity _context, final int _scale1024) {
        context = _context;
        scale1024 = _scale1024;

        // Image loading scales by scale1024/1024 on both axes. For example, 1536 gives 1.5 and 768
        // gives 0.75.
        transform.setScale(getScale(), getScale());

        // create the sound manager
        final SoundManager manager = new SoundManager(context);
        // consider the current system volume level?
        manager.considerSystemVolume = context.getSettings().preferences.getBoolean("ConsiderSystemVolume", false);

        final ServiceLocator serviceLocator = ServiceLocator.instance;

        // These registrations make the engine's services reachable through the ServiceLocator. The
        // getters below look them up there again rather than keeping fields.
        serviceLocator.register(manager, SoundManager.class);
        serviceLocator.register(new GameControlsHandler(context), GameControlsHandler.class);
        serviceLocator.register(this, GameHost.class);

        // create the vibration manager, using the vibration launcher if it is available
        final VibrationManager vibrationManager = new VibrationManager();
        // The launcher is loaded by class name so the engine still starts when that class is
        // absent. Any Throwable during lookup or construction leaves the launcher null, and the
        // game runs without vibration effects.
        vibrationManager.launcher = null;
        try {
            vibrationManager.launcher = Class.forName("com.immersion.uhl.Launcher").getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            Log.i(VibrationManager.class.getSimpleName(),
                    "Could not initialize vibration launcher. Continuing without vibration effects.");
        }
        serviceLocator.register(vibrationManager, VibrationManager.class);

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // determine the size the cache will have
        // we will use a maximum of 1/8 of the memory class of the application
        final int cacheSize = activityManager != null ? activityManager.getMemoryClass() * 1024 * 1024 / 8 : 256;

        // The size is an eighth of the memory class in bytes. A memory class of 64 gives
        // 64*1024*1024/8 = 8,388,608. Without an ActivityManager it falls back to 256.
        bitmapCache = new BitmapCache(cacheSize);
    }

    /**
     * Create the specific GameView instance for a game
     *
     * @param context the context we are running in
     * @return the created instance of a GameScreen
     */
    public abstract GameScreen createGameView(Context context);

    /**
     * Initialize the screen we are running in.
     */
    public void initScreen() {
        // The screen stays null until this is called, and gameLoop dereferences it. So initScreen
        // must run before run().
        screen = createGameView(context);
    }

    /**
     * Add a new game model changed listener
     *
     * @param listener new listener
     */
    public final void addGameModelListener(GameModelListener listener) {
        // The list is not synchronized, and run, stop and sendCustomEvent iterate it. Adding or
        // removing during those loops throws ConcurrentModificationException.
        gameModelListeners.add(listener);
    }

    public void destroy() {
        // clean the cache on destruction
        if (bitmapCache != null) {
            // Only the bitmap cache is cleared here; the bitmask cache keeps its entries.
            bitmapCache.evictAll();
        }
    }

    /**
     * This is the game loop. It attemps to maintain the time between the frames
     * and tells the game to update itself.
     */
    public final void gameLoop() {
        // initialise the timer, frame counting and sleep time
        long startTime = System.currentTimeMillis();
        long lastFpsTime = startTime;
        int frameCount = 0;
        // the time slept since the last FPS check
        int sleepTime = 0;

        // prevent the screen from locking
        context.runOnUiThread(() -> context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        // game loop, continues while the game has not been stopped
        int idleCounter = 0;
        // isRunning is volatile, so stop() from another thread ends the loop after the current
        // iteration finishes.
        while (isRunning) {
            // in the state "paused" we sleep and reset the timer, afterwards we continue the game loop
            if (isPaused) {
                // While paused the screen is still redrawn every 300 ms. The timers are reset so
                // the paused time is not added as one large DELTA to the game time on resume.
                screen.renderFrame();
                ThreadUtils.sleep(300L, TimeUnit.MILLISECONDS);
                startTime = System.currentTimeMillis();
                lastFpsTime = startTime;
                sleepTime = 0;
                continue;
            }

            // get the current running time
            final long currentTimeMillis = System.currentTimeMillis();
            // set the time delta
            final long DELTA = currentTimeMillis - startTime;
            // At 30 FPS this is 1000/30 = 33 ms. targetFPS must be positive: 0 throws
            // ArithmeticException here, outside the try. Values above 1000 give 0, so the loop
            // never sleeps.
            final int MILLIS_PER_FRAME = 1000 / targetFPS;
            // If the frame throws, totalTime stays 0 and the full frame time is slept.
            long totalTime = 0;

            // Throwable is caught so one failing frame does not end the game loop.
            try {
                // count the running game time
                gameTimeMillis += DELTA;
                // process user input
                processInput(DELTA);
                // update the game
                update(DELTA);

                // when idling with an adaptive frame rate, only every sixth frame gets drawn
                boolean idling = isUseAdaptiveFrameRate() && !isUiWasModified();
                // When idling, the counter runs 0..4 and skips drawing; at 5 the else branch draws
                // and resets it, so one frame in six is drawn. A UI modification draws at once and
                // restarts the count.
                if(idling && idleCounter % 6 != 5) {
                    idleCounter++;
                } else {
                    // The flag is cleared before redrawing, so a modification made during the
                    // redraw survives into the next frame.
                    setUiWasModified(false);
                    // notify the game screen to redraw the UI - that's where the expensive operation happens
                    screen.renderFrame();
                    // count the frame we created
                    ++frameCount;
                    idleCounter = 0;
                }

                // check how long it took to draw the screen and log it
                totalTime = System.currentTimeMillis() - currentTimeMillis;
                // totalTime covers input processing, the update and the redraw, not just drawing.
                Log.d(TAG, "Creating the frame took " + totalTime + " ms");
            } catch (Throwable e) {
                // on an error we tell the garbage collector to free some more space
                System.gc();
                Log.d(TAG, "Exception in game loop", e);

                // The error email is sent for the first failure only; the flag is then cleared.
                if (doSendErrorEmail) {
                    ErrorReporter.sendErrorEmail(getContext(), e);
                    doSendErrorEmail = false;
                }
            }

            // if rendering was faster then our target FPS, then sleep()
            final long frameSleepTime = MILLIS_PER_FRAME - totalTime;
            // With 33 ms per frame and a 10 ms frame, the loop sleeps 23 ms. An overrunning frame
            // gets no sleep and no catch-up.
            if (frameSleepTime > 0) {
                ThreadUtils.sleep(frameSleepTime, TimeUnit.MILLISECONDS);
                sleepTime += frameSleepTime;
                Log.d(TAG, "Slept " + frameSleepTime + " ms");
            }

            // check the FPS
            if (currentTimeMillis - lastFpsTime >= 1000) {
                // remember the current number of fps
                fps = frameCount;
                // + remember how much time we had to sleep
                lastSleepTime = sleepTime;
                // fps counts only drawn frames, so with adaptive idling it can be well below
                // targetFPS.
                Log.d(TAG, "FPS: " + fps + ", sleeping " + lastSleepTime + " ms");

                // reset the FPS counter
                lastFpsTime = currentTimeMillis;
                frameCount = 0;
                sleepTime = 0;
            }

            // The next DELTA is measured from this frame's start, so it includes the sleep just
            // taken.
            startTime = currentTimeMillis;
        }

        // allow the screen to lock again
        context.runOnUiThread(() -> context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /**
     * @return the cache used to cache loaded bitmaps
     */
    @Override
    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    /**
     * @return the bitmaskCache
     */
    public LruCache<Long, long[]> getBitmaskCache() {
        return bitmaskCache;
    }

    /**
     * @return game controls handler
     */
    public GameControlsHandler getGameControlsHandler() {
        return ServiceLocator.instance.get(GameControlsHandler.class);
    }

    /**
     * @return list of GameModelListeners
     */
    public final List<GameModelListener> getGameModelListeners() {
        return gameModelListeners;
    }

    /**
     * @return get the time in milliseconds since the start of the game
     */
    public long getGameTimeMillis() {
        return gameTimeMillis;
    }

    /**
     * @return the time in ms for which the game loop had to sleep in the last second
     */
    public int getLastSleepTime() {
        return lastSleepTime;
    }

    public float getScale() {
        // 1024 maps to 1.0.
        return scale1024 / 1024f;
    }

    /**
     * @return the scale1024
     */
    public int getScale1024() {
        return scale1024;
    }

    /**
     * @return the screen
     */
    public GameScreen getScreen() {
        return screen;
    }

    /**
     * @return the sound manager
     */
    public SoundManager getSoundManager() {
        return ServiceLocator.instance.get(SoundManager.class);
    }

    public final String getString(final int id) {
        return BaseActivity.getCachedString(context, id);
    }

    /**
     * @return the target number of fps
     */
    public int getTargetFPS() {
        return targetFPS;
    }

    /**
     * @return the transform
     */
    public Matrix getTransform() {
        return transform;
    }

    /**
     * @return the vibration manager
     */
    public VibrationManager getVibrationManager() {
        return ServiceLocator.instance.get(VibrationManager.class);
    }

    /**
     * @return the doSendErrorEmail
     */
    public boolean isDoSendErrorEmail() {
        return doSendErrorEmail;
    }

    /**
     * @return true if the game is currently paused
     */
    public boolean isPaused() {
        return isPaused;
    }

    /**
     * @return true if the game is running, i.e. in the game loop
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * @return the uiWasModified
     */
    public boolean isUiWasModified() {
        return uiWasModified;
    }

    /**
     * @return the useAdaptiveFrameRate
     */
    public boolean isUseAdaptiveFrameRate() {
        return useAdaptiveFrameRate;
    }

    /**
     * Process user input.<br/>
     * The value passed in is the time that has passed between
     * this frame and the last one.
     *
     * @param millis time between frames in milliseconds
     */
    public abstract void processInput(long millis);

    public Bitmap loadImage(final String fileName) throws IOException {
        // Only this overload locks on BitmapUtils.class; the other loaders do not serialize.
        synchronized (BitmapUtils.class) {
            return BitmapUtils.loadImage(new GameContext(this, 1), fileName, transform, null);
        }
    }

    public Bitmap loadImageUnscaled(final String fileName) throws IOException {
        // The identity matrix loads the image at its stored size, ignoring scale1024.
        return BitmapUtils.loadGameImage(fileName, MATRIX_IDENTITY, null);
    }

    public abstract Bitmap loadImageById(Object imageId);

    public Bitmap loadImage(String fileName, Bitmap.Config preferreBitmapConfig) throws IOException {
        return BitmapUtils.loadGameImage(fileName, transform, preferreBitmapConfig);
    }

    public InputStream loadRaw(String name) throws IOException {
        // Names are resolved under the assets folder "raw/". The caller must close the stream.
        return context.getAssets().open("raw/" + name);
    }

    /**
     * Called when the game is paused, will stop the game playing.<br/>
     * Only called if the game is currently running and not yet paused.<br/>
     * Subclass may override and pause the game as they see fit, GameEngine
     * will handle the internal state of the game.
     */
    public void pause() {
        // Pausing applies only to a running, unpaused game. It also pauses every MapData
        // registered in the ServiceLocator.
        if (!isPaused() && isRunning()) {
            isPaused = true;
            for (final Object item : ServiceLocator.instance.services.values()) {
                if (item instanceof MapData) {
                    ((MapData) item).pause();
                }
            }
        }
    }

    /**
     * Remove a game model changed listener
     *
     * @param listener new listener
     */
    public final void removeGameModelListener(final GameModelListener listener) {
        gameModelListeners.remove(listener);
    }

    /**
     * Called when the game is resumed from a paused state.<br/>
     * Only called if the game is currently paused.<br/>
     * Subclass may override and proceed the game as they see fit,
     * GameEngine will handle the internal state of the game.
     */
    public void resume() {
        // Unlike pause, this does not check isRunning.
        if (isPaused()) {
            isPaused = false;
            for (final Object item : ServiceLocator.instance.services.values()) {
                if (item instanceof MapData) {
                    ((MapData) item).resume();
                }
            }
        }
    }

    /**
     * Runs the game loop
     */
    @Override
    public void run() {
        // The flags are set before the listeners are notified, so onGameStateChanged sees the
        // running state. This call blocks until the loop ends.
        isRunning = true;
        isPaused = false;

        for (final GameModelListener listener : gameModelListeners) {
            // Every registered listener must be an OwnerHolder, or a
            // ClassCastException is thrown.
            final OwnerHolder activityListener = (OwnerHolder) listener;
            final main.GameActivity activity = activityListener.activity;
            Optional.ofNullable(activity.startupDialog).ifPresent(new SimpleConsumer(15));
            activity.invalidateOptionsMenuSafely();
        }

        gameLoop();
    }

    /**
     * Sent a custom event to the application.<br/>
     * This method can be overwritten by subclasses if they use custom events
     * and wish to sent them to the application.
     *
     * @param customEvent event data
     */
    public void sendCustomEvent(final Object customEvent) {
        for (final GameModelListener listener : gameModelListeners) {
            final OwnerHolder activityListener = (OwnerHolder) listener;
            // Only the game-over event is forwarded; any other custom event is ignored.
            if (DungeonCrawlGame.EVENT_GAME_OVER.equals(customEvent)) {
                activityListener.activity.runOnUiThread(new ListenerAction(activityListener, 18));
            }
        }
    }

    /**
     * @param doSendErrorEmail the doSendErrorEmail to set
     */
    public void setDoSendErrorEmail(boolean doSendErrorEmail) {
        this.doSendErrorEmail = doSendErrorEmail;
    }

    /**
     * @param gameTimeMillis the gameTimeMillis to set
     */
    public void setGameTimeMillis(long gameTimeMillis) {
        this.gameTimeMillis = gameTimeMillis;
    }

    /**
     * @param fps the target number of fps to set
     */
    public void setTargetFPS(int fps) {
        // Must be positive, since gameLoop divides 1000 by this value.
        this.targetFPS = fps;
    }

    /**
     * @param uiWasModified the uiWasModified to set
     */
    public void setUiWasModified(boolean uiWasModified) {
        this.uiWasModified = uiWasModified;
    }

    /**
     * @param useAdaptiveFrameRate the useAdaptiveFrameRate to set
     */
    public void setUseAdaptiveFrameRate(boolean useAdaptiveFrameRate) {
        this.useAdaptiveFrameRate = useAdaptiveFrameRate;
    }

    /**
     * Called when the game is stopped, will stop the game playing.<br/>
     * Only called if the game is currently running, i.e. in the game loop.<br/>
     * Subclass may override and cleanup as they see fit, GameEngine
     * will handle the internal state of the game.
     */
    public void stop() {
        // Clearing isRunning lets the loop finish its current iteration and exit. MapData services
        // are paused, not released.
        isPaused = false;
        isRunning = false;

        for (final GameModelListener listener : gameModelListeners) {
            final OwnerHolder activityListener = (OwnerHolder) listener;
            activityListener.activity.invalidateOptionsMenuSafely();
        }
        for (final Object item : ServiceLocator.instance.services.values()) {
            if (item instanceof MapData) {
                ((MapData) item).pause();
            }
        }
    }

    /**
     * Return the Activity we are running in
     *
     * @return the activity we are running in
     */
    public abstract GameActivity getContext();

}
