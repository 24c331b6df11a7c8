package de.peldatec.common.game.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.audiofx.HapticGenerator;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import ads.FinishDialogListener;
import app.dialog.DialogHelper;
import app.playgames.GameActionRunnable;
import app.playgames.PlayGamesActivity;
import app.ui.BaseActivity;
import app.ui.Preferences;
import app.util.AppUtils;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGameActivityFree;
import de.peldatec.dungeoncrawl.android.free.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Base implementation of an Android activity for handling games.
 * Also handles user access to the settings.
 */
public abstract class GameActivity extends BaseActivity implements Runnable, SensorEventListener {

    /**
     * View model holding the game instance over configuration changes.
     */
    public GameViewModel viewModel;
    /**
     * This runnable stops the game and shows the main menu
     */
    public final Runnable mainMenuAction = () -> {
        // The game may be null before getGame() first ran or after onDestroy() cleared it. The
        // menu is shown either way.
        final GameEngine game = viewModel.game;

        if (game != null) {
            game.stop();
        }
        showMainMenu();
    };
    /**
     * This runnable finishes the activity and so terminates the game
     */
    public Runnable exitAction = () -> super.finish();
    /**
     * This runnable leaves a running game, set by the game's activity
     */
    public Runnable backButtonAction;
    /**
     * Indicates whether the game was already paused when the activity got paused
     */
    public boolean wasPausedBeforeStop = false;
    /**
     * are ads shown in this activity?
     */
    public boolean adsEnabled = false;
    /**
     * Handles the sensor manager along the activity's lifecycle.
     */
    public SensorManagerHandler sensorManagerHandler;
    /**
     * Is the full screen mode active?
     */
    public boolean fullScreenMode;
    /**
     * This is the main menu view
     */
    public MainMenuView menuView = null;
    /**
     * This is the main view of the game
     */
    public View mainView = null;
    /**
     * Scale type for a title image that is at least as large as the screen.
     */
    public ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_CENTER;

    /**
     * Is this game started?
     *
     * @return  started state
     */
    public abstract boolean isGameRunning();

    /**
     * Set up the view for the game play
     */
    public abstract void initGameScreen();

    /**
     * Register the launchers for the results of other activities; called when the activity starts.
     */
    public abstract void registerForActivityResults();

    /**
     * Create the instance of the game used by the activity.
     *
     * @return  created instance
     */
    public abstract DungeonCrawlGame createGame();

    /**
     * Show the settings screen.
     */
    public abstract void showPreferences();

    /**
     * Get the game engine used to play this game.
     *
     * @return  the game engine instance
     */
    public final GameEngine getGame() {
        // Double-checked creation: the first read runs without the lock, and only a missing game
        // enters the lock, so at most one thread calls createGame().
        GameEngine result = this.viewModel.game;

        if (result == null) {
            synchronized (this) {
                result = this.viewModel.game;

                // Read again inside the lock, because another thread may have created the game
                // while this one was waiting.
                if (result == null) {
                    try {
                        result = this.createGame();
                        this.viewModel.game = result;
                        // Screen setup is posted to the UI thread because getGame() may be called
                        // from other threads.
                        runOnUiThread(() -> viewModel.game.initScreen());
                    } catch (final Throwable e) {
                        // On failure the game stays unset and null is returned, so every caller
                        // must handle a null game.
                        showCriticalError(e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Start the game
     */
    public final void startGame() {
        // Only resumes an existing game and never creates one.
        final GameEngine game = viewModel.game;

        if (game != null) {
            game.resume();
        }
    }

    /**
     * Leave the running game, as the game's activity defines it.
     */
    public final void exitGame() {
        backButtonAction.run();
    }

    /**
     * Show the main menu of the application
     */
    public synchronized void showMainMenu() {
        try {
            // The menu view is created once and reused, so the focus checks in finish() and
            // onBackPressed() always test the view that is shown.
            if (this.menuView == null) {
                this.menuView = new MainMenuView((main.GameActivity) this, (main.GameActivity) this);
            }

            setContentView(this.menuView);
            this.menuView.requestFocus();
        } catch (final Throwable e) {
            showCriticalError(e);
        }
    }

    /**
     * Explain the game controls if this was not yet done, then set up the game view and run the game.
     *
     * @param   parameter   parameter for starting the game, kept in the view model
     */
    public final void startGame(final Object parameter) {
        // A running game is stopped before the new start parameter replaces the old one.
        if (isGameRunning()) {
            final GameEngine game = viewModel.game;

            if (game != null) {
                game.stop();
            }
        }

        // The parameter is kept in the view model so that the dismiss listener below can start the
        // game with it later.
        viewModel.setPayload(parameter);

        final Preferences prefs = getSettings();
        final String key = SettingKey.CONTROLS_EXPLAINED.getKey();
        Map controlMappings;

        // Any failure reading the mappings, including a null game, falls back to an empty map,
        // which suppresses the keyboard hint.
        try {
            final GameControlsHandler controlsHandler = getGame().getGameControlsHandler();

            synchronized (controlsHandler) {
                controlMappings = controlsHandler.controlMappings;
            }
        } catch (final Exception e) {
            controlMappings = new HashMap<>();
        }

        final Configuration configuration = getResources().getConfiguration();
        String message;

        // The keyboard hint is added only if mappings exist, the string resource exists, and the
        // device has D-pad or undefined navigation, a hardware keyboard or an external gamepad.
        if (!controlMappings.isEmpty() && hasStringResource("msg_keyboard")
                && (Arrays.asList(Configuration.NAVIGATION_DPAD, Configuration.NAVIGATION_UNDEFINED).contains(configuration.navigation)
                || configuration.keyboard != Configuration.KEYBOARD_NOKEYS || AppUtils.hasExternalGamepad())) {
            // labels for the gamepad keys
            final SparseArray<String> keyLabels = new SparseArray<>();

            keyLabels.put(KeyEvent.KEYCODE_DPAD_LEFT, "DPad Left");
            keyLabels.put(KeyEvent.KEYCODE_DPAD_RIGHT, "DPad Right");
            keyLabels.put(KeyEvent.KEYCODE_DPAD_UP, "DPad Up");
            keyLabels.put(KeyEvent.KEYCODE_DPAD_DOWN, "DPad Down");
            keyLabels.put(KeyEvent.KEYCODE_BUTTON_L1, "Left Top Button");
            keyLabels.put(KeyEvent.KEYCODE_BUTTON_R1, "Right Top Button");
            keyLabels.put(KeyEvent.KEYCODE_BUTTON_A, "Button A");
            keyLabels.put(KeyEvent.KEYCODE_BUTTON_B, "Button B");
            keyLabels.put(KeyEvent.KEYCODE_BUTTON_X, "Button X");
            keyLabels.put(KeyEvent.KEYCODE_BUTTON_Y, "Button Y");
            // On models whose name starts with "R800", the Y and X labels are overwritten, since
            // SparseArray.put replaces the value for an existing key, and the center key gets its
            // own label.
            if (Build.MODEL.startsWith("R800")) {
                keyLabels.put(KeyEvent.KEYCODE_BUTTON_Y, "Triangle Button");
                keyLabels.put(KeyEvent.KEYCODE_DPAD_CENTER, "Cross Button");
                keyLabels.put(KeyEvent.KEYCODE_BUTTON_X, "Square Button");
            } else {
                keyLabels.put(KeyEvent.KEYCODE_DPAD_CENTER, "DPad Center");
            }

            final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
            // one line per control: its name, then the label of its key
            final StringBuilder keys = new StringBuilder();

            final Iterator iterator = controlMappings.entrySet().iterator();

            while (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry) iterator.next();

                Objects.requireNonNull(entry.getKey());

                final Integer keyCode = (Integer) entry.getValue();

                keys.append('\n').append(entry.getKey()).append(": ")
                        .append(keyLabels.get(keyCode, String.valueOf(keyCharacterMap.getDisplayLabel(keyCode))));
            }

            message = getStringByName("msg_controls") + " " + getStringByName("msg_keyboard").replace("%1", keys);
        } else {
            message = getStringByName("msg_controls");
        }

        // explain the controls once, the dialog starts the game when it gets dismissed
        if (prefs != null && prefs.getInt(key, 0) < versionCode && message != null && !"".equals(message)) {
            getSettings().setInt(versionCode, key);

            final x5.b_2 builder = DialogHelper.buildAlertDialog(this, getStringByName("title_controls"), message);

            builder.f((dialogInterface, which) -> dialogInterface.dismiss());

            final Dialog dialog = builder.a();

            dialog.show();
            // Any way of dismissing the dialog, including back, re-enters this method and so
            // starts the game.
            dialog.setOnDismissListener(dialogInterface -> startGame(viewModel.payload));
            return;
        }

        // An existing game view is reused. A new one is created only if the map view is not
        // already part of the current layout.
        try {
            final View view = mainView;

            if (view != null) {
                setContentView(view);
            } else if ((FrameLayout) findViewById(R.id.gameMapView) == null) {
                initGameScreen();
            }
            if ((Object) getGame().getGameControlsHandler().getStore() instanceof View) {
                ((View) (Object) getGame().getGameControlsHandler().getStore()).setVisibility(View.GONE);
            }
            // Starts the game loop through this activity's own Runnable.
            run();
        } catch (final Throwable e) {
            showCriticalError(e);
        }
    }

    /**
     * Start the game from the play button of the main menu.
     *
     * @param activity activity showing the menu
     * @param view     clicked button
     */
    public static void onPlayClicked(final GameActivity activity, final View view) {
        activity.startGame(null);
    }

    /**
     * Show the help from the help button of the main menu.
     *
     * @param activity activity showing the menu
     * @param view     clicked button
     */
    public static void onHelpClicked(final GameActivity activity, final View view) {
        activity.showHelp();
    }

    /**
     * Show the settings from the settings button of the main menu.
     *
     * @param activity activity showing the menu
     * @param view     clicked button
     */
    public static void onSettingsClicked(final GameActivity activity, final View view) {
        activity.showPreferences();
    }

    /**
     * See if the game is running and so whether to show ads or not
     *
     * @return  is the game running?
     */
    @Override
    public final boolean isAdSupported() {
        // Ads are allowed only while adsEnabled is true.
        return this.adsEnabled;
    }

    //
    // Android Activity methods
    //
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // full screen mode?
        this.fullScreenMode = getSettings().preferences.getBoolean("FullScreenMode", false);

        // Window flags and features must be requested before any content is set, which is why this
        // comes before super.onCreate() and showMainMenu().
        if (this.fullScreenMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        } else {
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
        }

        super.onCreate(savedInstanceState);

        // show the menu
        try {
            showMainMenu();
        } catch (final Throwable e) {
            showCriticalError(e);
        }

        // set the game's icon as window icon
        if (!this.fullScreenMode && Arrays.asList(Window.FEATURE_LEFT_ICON).contains(Window.FEATURE_LEFT_ICON)) {
            try {
                setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher);
            } catch (final Exception e) {
            }
        }

        // let the sensor manager handler follow the activity's lifecycle
        this.sensorManagerHandler = new SensorManagerHandler();
        this.getLifecycle().addObserver(sensorManagerHandler);

        // make sure that we can use the device's volume buttons for changing the sound volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // get the view model holding the game
        getViewModelStore().clear();
        // The view model outlives configuration changes, so a game created before a rotation is
        // still found in viewModel.game afterwards.
        viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory()).get(GameViewModel.class);
    }

    @Override
    public void onStart() {
        // register the launchers before the activity gets started
        this.registerForActivityResults();

        super.onStart();
    }

    @Override
    public void onPause() {
        // pause the game
        final GameEngine game = viewModel.game;

        // Remembers whether the player had paused, so that onResume() does not unpause a game the
        // user paused.
        this.wasPausedBeforeStop = (game != null && game.isPaused());

        if (game != null) {
            game.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // resume the game if it wasn't paused when the stop event occured
        if (!wasPausedBeforeStop) {
            startGame();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // stop the application
        if (viewModel.game != null) {
            // The game is stopped before the base class tears down, and its resources are released
            // afterwards.
            viewModel.game.stop();
        }

        super.onDestroy();

        // clean up resources
        if (viewModel.game != null) {
            final SoundManager soundManager = viewModel.game.getSoundManager();
            final HashMap playingSounds = soundManager.playingSounds;

            // A failure while stopping one sound is ignored, so the pools and the haptic generator
            // are still released.
            try {
                for (final Sound sound : (Set<Sound>) playingSounds.keySet()) {
                    sound.stop();
                }
            } catch (final Exception e) {
            }

            playingSounds.clear();
            soundManager.soundPool.clear();

            final HapticGenerator hapticGenerator = soundManager.hapticGenerator;

            // HapticGenerator exists only from Android 12 (API 31, S) on, hence the version check.
            if (hapticGenerator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                hapticGenerator.release();
            }
            viewModel.game.destroy();
            // Cleared so that the next getGame() creates a fresh instance and later callbacks see
            // no game.
            viewModel.game = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item ids 1 to 6 must match those used in onPrepareOptionsMenu() and
        // onOptionsItemSelected(). The order values only decide the position of each item.
        final boolean result = super.onCreateOptionsMenu(menu);

        // create standard menu
        menu.add(Menu.NONE, 1, 1, getStringByName("menu_start")).setIcon(getResourceId(this, "menu_play", "drawable"));
        menu.add(Menu.NONE, 3, 50, getStringByName("menu_pause")).setIcon(getResourceId(this, "menu_pause", "drawable"));
        menu.add(Menu.NONE, 4, 51, getStringByName("menu_resume")).setIcon(getResourceId(this, "menu_resume", "drawable"));
        menu.add(Menu.NONE, 2, 52, getStringByName("menu_highscores")).setIcon(getResourceId(this, "menu_highscores", "drawable"));
        menu.add(Menu.NONE, 6, 53, getResourceId(this, "menu_assignKeys", "string")).setIcon(getResourceId(this, "menu_keyboard", "drawable"));
        menu.add(Menu.NONE, 5, 55, getStringByName("menu_settings")).setIcon(getResourceId(this, "menu_settings", "drawable"));

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean result = super.onPrepareOptionsMenu(menu);

        // enable menu depending on the game state
        final boolean isInGame = isGameRunning();
        final GameEngine game = viewModel.game;
        final boolean isPaused = null != game && game.isPaused();

        // Start shows only when no game runs and none is paused. Pause shows for a running,
        // unpaused game, resume whenever paused, and settings only outside a game.
        menu.findItem(1).setVisible(!isInGame && !isPaused);
        menu.findItem(5).setVisible(!isInGame);
        menu.findItem(3).setVisible(isInGame && !isPaused);
        menu.findItem(4).setVisible(isPaused);
        // Key assignment is offered only with a hardware keyboard or an external gamepad.
        menu.findItem(6).setVisible(Configuration.KEYBOARD_NOKEYS != getResources().getConfiguration().keyboard || AppUtils.hasExternalGamepad());

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // start the game
                startGame(null);
                break;
            case 2:
                // show the current highscores
                final PlayGamesActivity playGamesActivity = (PlayGamesActivity) this;
                final GameActionRunnable action = new GameActionRunnable(playGamesActivity, 1);

                // Without a sign-in launcher the action is queued in pendingActions instead of
                // being run now.
                if (playGamesActivity.signedInAccount != null) {
                    action.run();
                    break;
                }
                playGamesActivity.pendingActions.add(action);
                Log.w("c", "Could not start sign in process because the activity result launcher is not set. Was the game correctly configured?");
                break;
            case 3:
                // pause the game
                final GameEngine game = viewModel.game;

                if (game != null) {
                    game.pause();
                }
                break;
            case 4:
                // resume the game
                startGame();
                break;
            case 5:
                showPreferences();
                break;
            case 6:
                final Package packageClass = GameConstants.class.getPackage();
                final Intent intent = new Intent().setClass(this, GameConstants.class);

                intent.putExtra(packageClass.getName() + ".buttons", new String[0]);
                throw null;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        // Every item counts as handled, including those passed on to the base class.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void finish() {
        // ask the user whether to really leave the game
        if (isGameRunning()) {
            // pause the game while the user is asked
            if (viewModel.game != null) {
                viewModel.game.pause();
            }

            // the dialog shows an ad below its question
            final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) this;
            final View promotionView = View.inflate(activity, R.layout.ad_view, null);

            ((TextView) promotionView.findViewById(R.id.text)).setSingleLine(false);

            final ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, DialogHelper.themeOverride.intValue());
            final e.i_2 builder = new e.i_2(themedContext);

            builder.a.q = promotionView;

            final e.j_2 dialog = builder.a();

            dialog.o.d(DialogInterface.BUTTON_POSITIVE, getCachedString(activity, android.R.string.yes), new FinishDialogListener(activity, 0));
            dialog.o.d(DialogInterface.BUTTON_NEGATIVE, getCachedString(activity, android.R.string.no), new FinishDialogListener(activity, 1));
            // display the dialog on top of the view which is still responsive
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.view_border);
            }
            // The ad view is created on first use, before it is moved into the flipper.
            if (activity.adView == null) {
                activity.setUpAdView();
            }

            final ViewFlipper flipper = promotionView.findViewById(R.id.flipper);

            // the ad view may still be attached to another view, e.g. after a configuration change
            if (activity.adView.getParent() != null) {
                ((ViewGroup) activity.adView.getParent()).removeView(activity.adView);
            }

            flipper.addView(activity.adView);
        } else if (menuView != null && (menuView.hasFocus() || menuView.hasWindowFocus())) {
            // finish the application only if we are not currently displaying any other screen
            super.finish();
        } else {
            // in the case of any other screen display the main menu
            showMainMenu();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        // by default the back button of Android finishes the activity, we intercept this
        // and use our own finishing handling which makes sure that no query occurs when we are on the main screen
        if (isGameRunning() || menuView == null || (!menuView.hasFocus() && !menuView.hasWindowFocus())) {
            // Inside a game or on any screen other than a focused menu, this goes through
            // finish(), which asks first or returns to the menu. Only on the focused main menu
            // does the default handling apply.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // nothing to see here
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // fetch the controls from the game
        if (isGameRunning()) {
            this.getGame().getGameControlsHandler();
        }
    }

    /**
     * Helper class to handle the sensor manager along the activity's lifecycle.
     */
    public class SensorManagerHandler implements LifecycleObserver {

        public SensorManager sensorManager = null;

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            // get the sensor manager, this may throw an exception on older devices

            try {
                // If the service lookup throws, sensorManager stays null and the pause and resume
                // handlers do nothing.
                sensorManager = (SensorManager) GameActivity.this.getSystemService(Context.SENSOR_SERVICE);
            } catch (final Exception e) {
                // probably sensors unavailable
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            // if we had a sensor manager unregister the listener
            if (sensorManager != null) {
                try {
                    sensorManager.unregisterListener(GameActivity.this);
                } catch (final Exception e) {
                    // the listener may not be registered yet
                }
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            // if we have a sensor manager then register the listener for the orientation sensor
            if (sensorManager != null) {
                final Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

                if (orientationSensor != null) {
                    // With a null handler, callbacks arrive on the main thread. Registering here
                    // and unregistering in onPause keeps the listener paired with the visible
                    // state.
                    sensorManager.registerListener(GameActivity.this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL, null);
                }
            }
        }
    }
}
