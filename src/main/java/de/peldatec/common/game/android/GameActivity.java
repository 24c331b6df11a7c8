package de.peldatec.common.game.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import base.BaseActivity;
import base.DeviceUtil;
import base.GameSettings;

import ui.DialogUtil;
import ui.ImageTextButton;

import controls.GameControlsHandler;
import controls.KeyAssignmentActivity;

import input.ButtonKey;

public abstract class GameActivity<G extends Game> extends BaseActivity implements SensorEventListener, Runnable {

    /**
     * finishes the activity
     */
    public final Runnable finishTask = () -> super.finish();
    /**
     * stops the game and shows the title view, run when the user confirms leaving the game
     */
    public Runnable stopAndShowMenuTask = () -> {
        stopGame();
        showTitleViewIfNeeded();
    };
    /**
     * was the game paused when the activity got paused?
     */
    public boolean wasPaused = false;
    /**
     * show the view with the ID from getHiddenViewId() in the game layout?
     */
    public boolean showTitleView = false;
    /**
     * menu view to show when activity is launched
     */
    public View titleView = null;
    /**
     * view containing the game (used after title screen was shown)
     */
    public View gameView = null;
    /**
     * scale type for a splash image that is at least as large as the screen
     */
    public ImageView.ScaleType splashScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * tag of the start button
     */
    public static final Integer TAG_PLAY = 1;
    /**
     * tag of the help button
     */
    public static final Integer TAG_HELP = 2;
    /**
     * tag of the settings button
     */
    public static final Integer TAG_SETTINGS = 3;
    /**
     * store the last fullscreen mode to detect changes
     */
    public boolean fullScreen;
    /**
     * view model holding the current game instance
     */
    public GameViewModel<G> viewModel;
    /**
     * manages the handling of sensor events
     */
    public SensorManagerHandler sensorHandler;

    /**
     * Should the optional part of the game layout be shown?
     *
     * @return true to keep the view with the ID from getHiddenViewId() visible
     */
    @Override
    public boolean isShowTitleView() {
        return showTitleView;
    }

    /**
     * Create the menu buttons for title view
     *
     * @param menuContainer container to place the buttons into
     */
    public void addTitleViewButtons(LinearLayout menuContainer) {
        // create "start" button

        ImageTextButton button1 = new ImageTextButton(this);

        button1.setImageResource(getResourceId(this, "icon_play", "drawable"));

        final int startSelect = getResourceId(this, "label_play", "string");

        if (startSelect != 0) {
            button1.setText(startSelect);
        }
        button1.setOnClickListener(v -> showControls(null));
        button1.setTag(TAG_PLAY);
        menuContainer.addView(button1);

        // create "help" button

        final ImageTextButton button2 = new ImageTextButton(this);

        button2.setImageResource(getResourceId(this, "icon_help", "drawable"));

        final int helpSelect = getResourceId(this, "label_help", "string");

        if (helpSelect != 0) {
            button2.setText(helpSelect);
        }
        button2.setOnClickListener(v -> showHelp());
        button2.setTag(TAG_HELP);
        menuContainer.addView(button2);

        // create "settings" button

        final ImageTextButton button3 = new ImageTextButton(this);

        button3.setImageResource(getResourceId(this, "icon_settings", "drawable"));

        final int settingsSelect = getResourceId(this, "label_settings", "string");

        if (settingsSelect != 0) {
            button3.setText(settingsSelect);
        }
        button3.setOnClickListener(v -> showSettings());
        button3.setTag(TAG_SETTINGS);
        menuContainer.addView(button3);
    }

    /**
     * Create a view for the game to run in.
     *
     * @return game view
     */
    public abstract View createGameView();

    /**
     * Create the game to display in this activity
     *
     * @return G instance
     */
    public abstract G createGame();

    /**
     * Get the game instanced for this activity.
     *
     * @return G instance
     */
    public G getGame() {
        // if the game was not created yet, do so now
        if (viewModel.game == null) {
            // Double-checked creation: the outer test skips the lock once a game exists, and the
            // inner test ensures only one thread calls createGame(). The game field is volatile,
            // so other threads see the finished instance.
            synchronized (this) {
                if (viewModel.game == null) {
                    try {
                        viewModel.game = createGame();
                        // initialize the screen size 
                        runOnUiThread(() -> viewModel.game.initScreen());
                    } catch (Throwable t) {
                        // If createGame() throws, the game stays null and this call returns null.
                        // The next call tries to create it again.
                        handleError(t);
                    }
                    try {
                        // re-apply key assignments
                        if (getSettings().contains("Key_" + getPreferenceKeys()[0])) {
                            final Map<Integer, String> assignments = new HashMap<Integer, String>();

                            for (final String key : getPreferenceKeys()) {
                                // This inverts the stored name-to-code entries into code-to-name.
                                // Missing keys all map to -1, and when two names share a code only
                                // the last one put remains.
                                assignments.put(getSettings().getInt("Key_" + key, -1), key);
                            }
                            applyButtonAssignments(assignments);
                        }
                    } catch (final Exception e) {
                        // probably cannot read preferences
                    }
                }
            }
        }
        return viewModel.game;
    }

    /**
     * Is the game currently running?
     *
     * @return true if a game exists and is running
     */
    public boolean isGameRunning() {
        // The volatile field is read once so that the null check and isRunning() use the same
        // instance.
        final G game = viewModel.game;

        return game != null && game.isRunning();
    }

    /**
     * Set up the basic layout of the activity's main view.
     */
    public void setupGameView() {
        // try to load the basic layout view
        gameView = View.inflate(this, getLayoutId(), null);
        // The view must be the content view before findViewById can locate its parts.
        setContentView(gameView);

        // hide the optional part of the layout unless it should be shown
        if (!showTitleView) {
            final View hiddenView = findViewById(getHiddenViewId());

            if (hiddenView != null) {
                hiddenView.setVisibility(View.GONE);
            }
        }

        // add the game view
        final FrameLayout gameLayout = (FrameLayout) findViewById(getGameLayoutId());

        // Index 0 keeps the game view at the bottom, and the overlay added at index 1 is drawn
        // above it.
        gameLayout.addView(createGameView(), 0);

        // add the game controls overlay if this is active for the handler
        if (getGame().getGameControlsHandler().overlay instanceof View) {
            // getGame() creates the game here if it does not exist yet.
            gameLayout.addView((View) getGame().getGameControlsHandler().overlay, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * ID of the layout XML file to use for the game view
     *
     * @return layout resource ID
     */
    public abstract int getLayoutId();

    /**
     * ID of the layout part to hide unless isShowTitleView() is true
     *
     * @return layout resource ID
     */
    public abstract int getHiddenViewId();

    /**
     * ID of the FrameLayout part of the layout for the embedded game view
     *
     * @return layout resource ID
     */
    public abstract int getGameLayoutId();

    /**
     * Pause the game
     */
    public void pauseGame() {
        final G game = viewModel.game;

        if (game != null) {
            game.pause();
        }
    }

    /**
     * Finish the Activity and exit the game
     */
    @Override
    public void finish() {
        // if a game is running, pause it and ask whether to leave it
        if (isGameRunning()) {
            pauseGame();
            showExitDialog();
        } else {
            // otherwise, if the title view is focused, completely exit, 
            // otherwise show the menu view again

            if (titleView != null && (titleView.hasFocus() || titleView.hasWindowFocus())) {
                super.finish();
            } else {
                showTitleViewIfNeeded();
            }
        }
    }

    /**
     * Resume the game
     */
    public void resumeGame() {
        final G game = viewModel.game;

        if (game != null) {
            game.resume();
        }
    }
    /**
     * Request codes matched in onActivityResult.
     */
    private static final int SHOW_SETTINGS = 1001;
    private static final int ASSIGN_KEYS = 1002;

    /**
     * Show the activity with all settings.
     */
    public abstract void showSettings();

    /**
     * Show a dialog to leave the game
     */
    public void showExitDialog() {
        final Runnable afterLeave;

        // ask for confirmation to prevent accidental exiting

        afterLeave = stopAndShowMenuTask;

        try {
            final AlertDialog adBuilder = DialogUtil.createBuilder(this, getLocalizedString("title_reallyExit"), getLocalizedString("msg_reallyExit")).create();

            // afterLeave is final so the button lambda can capture it.
            adBuilder.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(android.R.string.yes), (dialog, which) -> afterLeave.run());
            adBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(android.R.string.no), (dialog, which) -> dialog.dismiss());
            adBuilder.show();
        } catch (final Exception e) {
            // if anything goes wrong, exit the program directly
            finish();
        }
    }

    /**
     * Show the highscore
     */
    public void showHighscore() {
        // Shows 0 when no highscore has been stored yet.
        DialogUtil.showMessage(this, getLocalizedString("title_highscore"), Integer.toString(this.getSettings().getInt(PreferenceKey.HIGHSCORE.key, 0)));
    }

    /**
     * Show the menu view
     */
    public synchronized void showTitleViewIfNeeded() {
        try {
            // The title view is built once and reused for every later return to the menu.
            if (titleView == null) {
                titleView = new SplashView(this);
            }

            this.setContentView(titleView);
            this.titleView.requestFocus();
        } catch (final Throwable t) {
            handleError(t);
        }
    }

    /**
     * Show the controls to the user if not done for this version yet, otherwise start the game.
     *
     * @param caller object remembered while the controls are explained
     */
    public void showControls(Object caller) {
        // if the game is running, stop it
        if (isGameRunning()) {
            stopGame();
        }

        // The caller is kept in the view model so the dismiss listener below can pass it back into
        // showControls().
        viewModel.explainedControls = caller;

        // get control overview string
        final GameSettings preferences = getSettings();
        final String controlsPreferencesKey = GameActivity.PreferenceKey.CONTROLS_EXPLAINED.key;
        String controlsOverview = null;
        Map<ButtonKey, Integer> buttonAssignments = null;

        try {
            final GameControlsHandler gameControlsHandler = this.getGame().getGameControlsHandler();

            synchronized (gameControlsHandler) {
                buttonAssignments = gameControlsHandler.buttonAssignments;
            }
        } catch (final Exception e) {
            buttonAssignments = new HashMap<ButtonKey, Integer>();
        }

        // add specifics of current device configuration to the overview if necessary
        final Configuration config = this.getResources().getConfiguration();

        // The key overview is added only when buttons are assigned, a "msg_keyboard" text exists,
        // and the device has a D-pad, undefined navigation, a keyboard or hardware keys.
        if (!buttonAssignments.isEmpty() && hasString("msg_keyboard") && (Arrays.asList(Configuration.NAVIGATION_DPAD, Configuration.NAVIGATION_UNDEFINED).contains(config.navigation) || config.keyboard != Configuration.KEYBOARD_NOKEYS || DeviceUtil.hasHardwareKeys())) {
            // build a temporary map of the key names
            final SparseArray<String> keynames = new SparseArray<String>();

            // these should be valid cross-device
            keynames.put(KeyEvent.KEYCODE_DPAD_LEFT, "DPad Left");
            keynames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "DPad Right");
            keynames.put(KeyEvent.KEYCODE_DPAD_UP, "DPad Up");
            keynames.put(KeyEvent.KEYCODE_DPAD_DOWN, "DPad Down");
            keynames.put(KeyEvent.KEYCODE_BUTTON_L1, "Left Top Button");
            keynames.put(KeyEvent.KEYCODE_BUTTON_R1, "Right Top Button");
            keynames.put(KeyEvent.KEYCODE_BUTTON_A, "Button A");
            keynames.put(KeyEvent.KEYCODE_BUTTON_B, "Button B");
            keynames.put(KeyEvent.KEYCODE_BUTTON_X, "Button X");
            keynames.put(KeyEvent.KEYCODE_BUTTON_Y, "Button Y");

            // A model name starting with "R800" gets different labels for X, Y and the center key.
            if (Build.MODEL.startsWith("R800")) {
                // R800 devices use their own names for some buttons
                keynames.put(KeyEvent.KEYCODE_BUTTON_Y, "Triangle Button");
                keynames.put(KeyEvent.KEYCODE_BUTTON_X, "Square Button");
                keynames.put(KeyEvent.KEYCODE_DPAD_CENTER, "Cross Button");
            } else {
                keynames.put(KeyEvent.KEYCODE_DPAD_CENTER, "DPad Center");
            }
            // load the built-in key map
            KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
            // an assignment entry cannot be processed here
            final Iterator<Map.Entry<ButtonKey, Integer>> iterator = buttonAssignments.entrySet().iterator();

            if (iterator.hasNext()) {
                final Map.Entry<ButtonKey, Integer> entry = iterator.next();

                Objects.requireNonNull(entry.getKey());
                throw new NullPointerException();
            }
            // The "%1" placeholder is replaced by an empty string.
            controlsOverview = getLocalizedString("msg_controls") + " " + getLocalizedString("msg_keyboard").replace("%1", "");
        } else {
            // get control overview string

            controlsOverview = getLocalizedString("msg_controls");
        }

        // in case we didn't present the controls yet, show it now
        boolean wasShown = false;

        // The overview is shown once per versionCode. A missing entry reads as 0, so it is shown
        // on first use, and an empty overview is never shown.
        if (preferences != null && preferences.getInt(controlsPreferencesKey, 0) < versionCode && controlsOverview != null && !"".equals(controlsOverview)) {
            // save preferences, so that the controls are not shown again for this version
            getSettings().edit().putInt(controlsPreferencesKey, versionCode).apply();

            final AlertDialog dlg = DialogUtil.createBuilder(this, getLocalizedString("title_controls"), controlsOverview).setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.dismiss()).create();

            dlg.show();
            // continue once the dialog was dismissed
            dlg.setOnDismissListener(dialog -> showControls(viewModel.explainedControls));

            wasShown = true;
        }

        // if we didn't just show the controls, start the game
        if (!wasShown) {
            try {
                // if we have a game view, show it
                if (gameView != null) {
                    // An existing game view is reused. Otherwise the layout is built only if the
                    // current content view lacks the game frame. setupGameView() also sets
                    // gameView.
                    setContentView(gameView);
                } // if there is only the splash view, create the basic game views
                else if ((FrameLayout) findViewById(getGameLayoutId()) == null) {
                    setupGameView();
                }

                // in case we have separate game controls, hide them for now
                if (getGame().getGameControlsHandler().overlay instanceof View) {
                    ((View) getGame().getGameControlsHandler().overlay).setVisibility(View.GONE);
                }

                // The game starts through this activity's own run().
                this.run();
            } catch (final Throwable t) {
                handleError(t);
            }
        }
    }

    /**
     * Stop the game
     */
    public void stopGame() {
        final G game = viewModel.game;

        if (game != null) {
            game.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ASSIGN_KEYS:
                    @SuppressWarnings("unchecked")
                    final Map<Integer, String> assignments = (Map<Integer, String>) data.getSerializableExtra(KeyAssignmentActivity.class.getPackage().getName() + ".buttonAssignments");

                    if (assignments != null) {
                        applyButtonAssignments(assignments);

                        for (final Map.Entry<Integer, String> entry : assignments.entrySet()) {
                            // The map is saved back as "Key_<name>" to code, the form getGame()
                            // reads when the game is recreated.
                            getSettings().setInt("Key_" + entry.getValue(), entry.getKey());
                        }
                    }
                    break;
                case SHOW_SETTINGS:
                    // if the fullscreen mode changed, prompt the user to 
                    // restart in order for the changes to take effect
                    {
                        final boolean fullScreenSetting = getSettings().preferences.getBoolean(PreferenceKey.FULLSCREEN_MODE.key, false);

                        // fullScreen is captured in onCreate and the window flags are applied only
                        // there, so a changed setting takes effect only after a restart.
                        if (fullScreen != fullScreenSetting) {
                            DialogUtil.showToast(this, getLocalizedString("msg_restartToApply"), Toast.LENGTH_LONG);
                        }
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void onBackPressed() {
        // if the back button is pressed during a game, end the game
        // otherwise do as before

        if (isGameRunning()) {
            // Back during a game goes through finish(), which pauses and asks before leaving.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // get fullscreen mode setting
        fullScreen = getSettings().preferences.getBoolean(PreferenceKey.FULLSCREEN_MODE.key, false);

        // window features to use outside fullscreen mode
        final Integer[] windowFeatures = {Window.FEATURE_LEFT_ICON};

        // set up the activity mode
        // if full screen is activated set the full screen window mode before any other call, also disable the title bar
        if (fullScreen) {
            // Window features must be requested before any content view is set, so this runs
            // before super.onCreate() and showTitleViewIfNeeded().
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        } else {
            for (final Integer feature : windowFeatures) {
                requestWindowFeature(feature);
            }
        }

        super.onCreate(savedInstanceState);

        try {
            // show the title view
            showTitleViewIfNeeded();
        } catch (Throwable t) {
            handleError(t);
        }
        // show the icon if we are not in fullscreen mode
        if (!fullScreen && Arrays.asList(windowFeatures).contains(Window.FEATURE_LEFT_ICON)) {
            try {
                this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, getIconResource());
            } catch (final Exception e) {
                // ignore this error
            }
        }

        // create sensor handler
        sensorHandler = new SensorManagerHandler();
        // The handler's annotated methods follow the activity's create, resume and pause events.
        getLifecycle().addObserver(sensorHandler);

        // make the music volume control the default control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // get the view model holding the game
        getViewModelStore().clear();
        // This cast is unchecked because of the raw GameViewModel class. The annotation on the
        // method covers it.
        viewModel = (GameViewModel<G>) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory()).get(GameViewModel.class);
    }

    /**
     * Get the ID of the picture shown as splash screen.
     *
     * @return resource ID of the splash screen picture
     */
    public abstract int getSplashImageResource();

    /**
     * Get the background color of the splash screen.
     *
     * @return color value
     */
    public abstract int getBackgroundColor();

    /**
     * Prepare the menu options
     *
     * @param menu current menu object
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean ret = super.onCreateOptionsMenu(menu);

        // Item IDs 1 to 6 must match onOptionsItemSelected and onPrepareOptionsMenu. The fourth
        // argument sets the display order.
        menu.add(0, 1, 1, getLocalizedString("menu_start")).setIcon(getResourceId(this, "menu_play", "drawable"));
        menu.add(0, 3, 50, getLocalizedString("menu_pause")).setIcon(getResourceId(this, "menu_pause", "drawable"));
        menu.add(0, 4, 51, getLocalizedString("menu_resume")).setIcon(getResourceId(this, "menu_resume", "drawable"));
        menu.add(0, 2, 52, getLocalizedString("menu_highscores")).setIcon(getResourceId(this, "menu_highscores", "drawable"));
        // This item takes a string resource ID, while the others take already localized text.
        menu.add(0, 6, 53, getResourceId(this, "menu_assignKeys", "string")).setIcon(getResourceId(this, "menu_keyboard", "drawable"));
        menu.add(0, 5, 55, getLocalizedString("menu_settings")).setIcon(getResourceId(this, "menu_settings", "drawable"));

        return ret;
    }

    @Override
    public void onDestroy() {
        // stop the game
        stopGame();

        // Sounds are released after the activity is destroyed. Setting the game to null below
        // means a later getGame() would build a new one.
        super.onDestroy();

        // release resources
        final G game = viewModel.game;

        if (game != null) {
            // first we have to release any active sound from memory
            final SoundManager sm = game.getSoundManager();

            try {
                // Each sound is released before the maps lose their references to it.
                for (final GameSound s : sm.sounds.keySet()) {
                    s.release();
                }
            } catch (final Exception e) {
                // ignore errors when releasing the sounds
            }
            // clear all sounds
            sm.sounds.clear();
            sm.activeSounds.clear();
            game.destroy();
            viewModel.game = null;
        }
    }

    /**
     * Handle selection of menu options
     *
     * @param item menu option which was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // what was the menu item?

        switch (item.getItemId()) {
            case 1:
                showControls(null);
                break;
            case 2:
                showHighscore();
                break;
            case 3:
                pauseGame();
                break;
            case 4:
                resumeGame();
                break;
            case 5:
                showSettings();
                break;
            case 6:
                final Package p = KeyAssignmentActivity.class.getPackage();
                final Intent i = new Intent().setClass(this, KeyAssignmentActivity.class).putExtra(p.getName() + ".buttons", getPreferenceKeys());

                this.startActivityForResult(i, ASSIGN_KEYS);
                break;
            default:
                // Unknown items are passed to the superclass, but the method still reports them as
                // handled.
                super.onOptionsItemSelected(item);
                return true;
        }
        return true;
    }

    /**
     * Get the preference keys for key assignment
     *
     * @return string array of preference keys
     */
    public abstract String[] getPreferenceKeys();

    @Override
    public void onPause() {
        final G game = viewModel.game;

        // This records whether the game was already paused before the activity paused, so that
        // onResume() leaves it paused.
        wasPaused = game != null && game.isPaused();
        pauseGame();

        super.onPause();
    }

    /**
     * Prepare the menu to be shown by updating the selections for
     * pause/resume.
     *
     * @param menu current menu object
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean ret = super.onPrepareOptionsMenu(menu);
        final boolean isGameRunning = isGameRunning();
        final G game = viewModel.game;
        final boolean isPaused = game != null && game.isPaused();

        // state the menu options depending on the current status
        menu.findItem(1).setVisible(!isGameRunning && !isPaused);
        // Start appears only with no game running or paused. Settings appear only when no game
        // runs. Pause appears only for a running, unpaused game, and Resume only when paused.
        menu.findItem(5).setVisible(!isGameRunning);
        menu.findItem(3).setVisible(isGameRunning && !isPaused);
        menu.findItem(4).setVisible(isPaused);
        // enable key assignment function if the device has a keyboard or hardware keys
        menu.findItem(6).setVisible(getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS || DeviceUtil.hasHardwareKeys());

        return ret;
    }

    @Override
    public void onResume() {
        // if we were paused when the user exited the Activity, we assume
        // that a phone call or a notification came in, etc.
        // don't resume automatically in that case
        if (!wasPaused) {
            resumeGame();
        }

        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // sensor values are not evaluated
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Apply the given assignments of button IDs to button names
     *
     * @param assignments Map with key code to button name
     */
    public abstract void applyButtonAssignments(Map<Integer, String> assignments);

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

    /**
     * Instance of a view to show when the activity starts. Beside the splash
     * screen of the game some buttons to start the game, get help info, or view
     * the settings are shown.
     */
    public class SplashView extends FrameLayout {

        /**
         * image view showing the splash image
         */
        public final ImageView image;

        /**
         * Constructor
         *
         * @param context
         */
        public SplashView(Context context) {
            super(context);
            // handle key events
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
            // The view takes focus so that key events such as Start reach onKeyUp().
            requestFocus();

            // add main view
            final LinearLayout mainView = new LinearLayout(this.getContext());

            mainView.setBackgroundColor(GameActivity.this.getBackgroundColor());
            mainView.setGravity(Gravity.CENTER);
            addView(mainView);

            // add the splash image
            image = new ImageView(this.getContext());
            mainView.addView(image);

            // add the control buttons

            final LinearLayout layout = new LinearLayout(context);

            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // we need a 2nd linear layout so we can center the buttons horizontally
            final LinearLayout buttons = new LinearLayout(context);

            buttons.setBackgroundColor(Color.TRANSPARENT);
            buttons.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The inner layout wraps its width so the outer layout's gravity can center the
            // buttons.
            layout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
            GameActivity.this.addTitleViewButtons(buttons);
            addView(layout);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();

            final int id = getSplashImageResource();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // first get the resolution of the image
            options.inJustDecodeBounds = true;
            // do not scale the image once it gets loaded
            options.inSampleSize = 1;
            options.inScaled = false;
            options.inDensity = 1;

            BitmapFactory.decodeResource(getResources(), id, options);

            // now check how we should scale the image
            final int maxSize = 1024;
            // With integer division, a 3000x2000 image gives max(2, 1) = 2 and so scale 2. A
            // 4000-pixel side gives 3, so scale 4 is used only from 3072 pixels up. The image is
            // never loaded at full size.
            final int maximumDimension = Math.max(options.outWidth / maxSize, options.outHeight / maxSize);
            // scale down by 2, or by 4 for very large images
            int scale = maximumDimension > 2 ? 4 : 2;

            // load the image into a bitmap
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            Bitmap bitmap = null;

            // if we run out of memory we decrease the resolution of the splash image
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), id, options);
            } catch (final OutOfMemoryError e) {
                // could not load an image of this resolution
                // probably this is due to memory shortage
                System.gc();
                // decrease the resolution by a factor of 2 and retry

                scale *= 2;
                options.inSampleSize = scale;
                bitmap = BitmapFactory.decodeResource(getResources(), id, options);
            }
            image.setImageBitmap(bitmap);

            final Display display = getWindow().getWindowManager().getDefaultDisplay();
            final int screenWidth = display.getWidth();
            final int screenHeight = display.getHeight();
            final BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();

            // use the configured scale type if the image covers the screen
            // otherwise we apply a fit to screen scaling
            image.setScaleType(drawable.getIntrinsicWidth() >= screenWidth && drawable.getIntrinsicHeight() >= screenHeight ? splashScaleType : ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        public void onDetachedFromWindow() {
            // release image view
            if (image != null && image.getDrawable() != null) {
                // Dropping the drawable lets the bitmap be freed. onAttachedToWindow() decodes it
                // again if the view is reattached.
                image.setImageDrawable(null);
            }

            super.onDetachedFromWindow();
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Start begins a game only from the title view while no game runs.
            if (keyCode == KeyEvent.KEYCODE_BUTTON_START && !isGameRunning()) {
                // start the game
                showControls(null);

                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    /**
     * Keys to use for the preferences of {@link GameActivity}
     */
    public static enum PreferenceKey {

        /**
         * CONTROLS_EXPLAINED stores the versionCode for which the controls were last shown.
         */
        SOUNDACTIVE("SoundActive", true), HIGHSCORE("highscore", 0), CONTROLS_EXPLAINED("ControlsExplained2", null), FULLSCREEN_MODE("FullScreenMode", false), CONSIDER_SYSTEM_VOLUME("ConsiderSystemVolume", false);
        public final String key;
        public final Object defaultValue;

        private PreferenceKey(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Small view model holding the game of the activity.
     *
     * @param <G> class of the game to be played in the activity
     */
    public static class GameViewModel<G extends Game> extends ViewModel {

        /**
         * object passed when the controls were last requested
         */
        public Object explainedControls = null;
        /**
         * the current game instance
         */
        public volatile G game = null;
    }
}
