/*
 * Hosts the dungeon game on Android. createGame builds the DungeonCrawlGame, stores it in the
 * static RegistryImpl.engine and starts low-priority loader threads.
 * checkAndFinishGameInitialization merges the saved state into the shared GameStateHolder only
 * once the stored bytes are present and the game resources have loaded. It then sets stateLoaded,
 * which gates menu items and the dead-hero handling in showMainMenu. run() restores or creates the
 * hero's game and starts the loop thread. saveGame keeps a Base64 copy in preferences and, in mode
 * 2 with a signed-in account, uploads a changed snapshot. Menus, activity-result launchers and
 * notifications fill the rest, with private handlers reached from helper objects through public
 * static forwarders that take the activity as first argument.
 */
package main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import de.peldatec.common.android.ui.ImageButtonExt;
import de.peldatec.common.game.android.GameContext;
import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.ColorQuantizer;
import de.peldatec.common.game.android.GameHostImpl;
import de.peldatec.common.game.android.Sound;
import de.peldatec.common.game.android.SoundManager;
import de.peldatec.common.game.android.SoundState;
import de.peldatec.common.game.android.SoundType;
import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.core.ActionConsumer;
import de.peldatec.dungeoncrawl.android.core.DispatchingComparator;
import de.peldatec.dungeoncrawl.android.core.DispatchingPredicate;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameDataLoader;
import de.peldatec.dungeoncrawl.android.core.GameLog;
import de.peldatec.dungeoncrawl.android.core.GameLogObserver;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.core.GamePredicate;
import de.peldatec.dungeoncrawl.android.core.GameStateSource;
import de.peldatec.dungeoncrawl.android.core.GoogleSavedGameStore;
import de.peldatec.dungeoncrawl.android.core.LevelResetAction;
import de.peldatec.dungeoncrawl.android.core.Music;
import de.peldatec.dungeoncrawl.android.core.NotificationPermissionHelper;
import de.peldatec.dungeoncrawl.android.core.NotificationPermissionTask;
import de.peldatec.dungeoncrawl.android.core.PlayGamesEventHandler;
import de.peldatec.dungeoncrawl.android.core.Preference2;
import de.peldatec.dungeoncrawl.android.core.QuestManager;
import de.peldatec.dungeoncrawl.android.core.QuestSpriteFilter;
import de.peldatec.dungeoncrawl.android.core.CallbackDelegate;
import de.peldatec.dungeoncrawl.android.core.SavedGameState;
import de.peldatec.dungeoncrawl.android.core.SimpleConsumer;
import de.peldatec.dungeoncrawl.android.core.SpriteFilterPredicate;
import de.peldatec.dungeoncrawl.android.core.DispatchFunction2;
import de.peldatec.dungeoncrawl.android.data.DailyLoginBonusData;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.MapperFunction;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlLevelUpCharacterActivityFree;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlMonsterActivityFree;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlNewCharacterActivityFree;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlViewCharacterActivityFree;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.screen.DungeonCrawlHTMLViewer;
import de.peldatec.dungeoncrawl.android.screen.PreferencesDialog;

import app.spell.MultiAction;
import app.analytics.AnalyticsLogger;
import app.charactercreation.DialogClickListener;
import app.charactercreation.ItemClickHandler;
import app.charactercreation.OwnerHolder;
import app.charactercreation.ShopBiAction;
import app.charactercreation.ShopCallback;
import app.ui.BaseActivity;
import base.DialogClickAction;
import base.NotificationPermissionCallback;
import app.ui.Preferences;
import app.character.ui.DailyLoginBonusDialog;
import app.character.ui.DeferredViewAction;
import app.common.util.Point2;
import app.common.util.ServiceLocator;
import dialog.DailyBonusDialogRunnable;
import app.dialog.DialogHelper;
import app.dispatch.ObserverUpdate;
import app.dialog.LayoutItem;
import app.serialization.GameSerializable;
import app.util.ErrorReporter;
import platform.NotificationBuilder;
import platform.NotificationScheduler;
import app.playgames.GameActionRunnable;
import app.playgames.LeaderboardManager;
import app.playgames.LeaderboardRunnable;
import app.playgames.PlayGamesActivity;
import gameview.GameSurfaceView;
import selection.LevelSelectDialog;
import app.util.AppUtils;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

/**
 * Main activity handling screen input and the main game loop
 */
public abstract class GameActivity extends PlayGamesActivity {

    /**
     * Thread running the game loop; run() starts a new one only when this is null or the previous
     * thread has ended, so repeated calls to run() do not start a second loop.
     */
    public Thread gameThread = null;
    /**
     * Added to the AnalyticsLogger in onCreate and removed again in onDestroy, so it is registered
     * only for the lifetime of this activity instance.
     */
    public final PlayGamesEventHandler analyticsListener = new PlayGamesEventHandler(this);

    /**
     * stores the state of the game
     */
    public final GameStateHolder gameState = new GameStateHolder();
    /**
     * used to load and save games from cloud storage
     */
    public final GoogleSavedGameStore saveManager = new GoogleSavedGameStore(this);

    /**
     * schedules and cancels the notifications of the app
     */
    public final NotificationPermissionHelper notificationHelper = new NotificationPermissionHelper(this);

    /**
     * timer for measuring how long the player is playing
     */
    public long lastCpuTime = 0L;

    /**
     * set to true once the state of the game was loaded
     */
    public transient boolean stateLoaded = false;

    /**
     * caches resource ids so that we don't have to compute them over and over again
     */
    public final transient HashMap<String, Integer> resourceIdCache = new HashMap<>();
    /**
     * caches translations so that we don't have to compute them over and over again
     */
    public final transient HashMap<String, String> translationCache = new HashMap<>();

    /**
     * true for the free version of the game
     */
    public boolean isFreeVersion = false;

    /**
     * the start game button
     */
    public ImageButtonExt startButton;

    /**
     * used to play the title screen music
     */
    public Sound musicPlayer;

    /**
     * launches the UI to create a new character
     */
    public ActivityResultLauncher newCharacterLauncher;
    /**
     * Registered with ShopCallback selector 0 together with the other three launchers in
     * registerForActivityResults.
     */
    public ActivityResultLauncher gameResultLauncher;
    /**
     * launches the UI for displaying or levelling up a character
     */
    public ActivityResultLauncher characterViewLauncher;
    /**
     * launches the UI for changing the game settings
     */
    public ActivityResultLauncher preferencesLauncher;

    @Override
    public final Class getHelpActivityClass() {
        return DungeonCrawlHTMLViewer.class;
    }

    @Override
    public final int getAppIconId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public final String getApplicationClassName() {
        return "DungeonCrawlPreferences";
    }

    @Override
    public final boolean shouldShowStartupDialogs() {
        return true;
    }

    @Override
    public final void showAboutDialog() {
        // The lambda passed below only dismisses the dialog, so the about dialog offers no action
        // besides closing.
        final x5.b_2 ad = createAboutDialog();

        ad.f((dialog, which) -> dialog.dismiss());

        final Dialog aboutDialog = ad.a();

        aboutDialog.show();

        // getWindow() can return null, so the bordered background is applied only when a window
        // exists, the same way as for the other dialogs in this class.
        if (null != aboutDialog.getWindow()) {
            aboutDialog.getWindow().setBackgroundDrawableResource(R.drawable.view_border);
        }
    }

    @Override
    public final void showCriticalError(final Throwable e) {
        // The error is reported before the base class handles it, so the report is made even if
        // the base handling throws.
        ErrorReporter.reportError(this, e);

        super.showCriticalError(e);
    }

    @Override
    public final void showUserRatingDialog() {
        // create the in-app review manager to let the player rate the app
        final Context applicationContext = getApplicationContext();
        // Falls back to the activity itself when no application context is available, so the
        // review manager always gets a context.
        final Context context = applicationContext == null ? this : applicationContext;
        final ReviewManager reviewManager = ReviewManagerFactory.create(context);
        // Without the Play Store app the request fails at once, and the same listener below still
        // receives it.
        final Task<ReviewInfo> request = reviewManager.requestReviewFlow();

        // continue with the review flow once the request is complete
        final CallbackDelegate listener = new CallbackDelegate(this, reviewManager);

        // Nothing is shown here yet; every further step runs from the listener once the request
        // task completes, whatever its outcome.
        request.addOnCompleteListener(listener);
    }

    @Override
    public final void showWelcomeDialog() {
        try {

            // load the welcome view components and display the welcome dialog
            final var welcomeView = View.inflate(this, R.layout.welcome_view, null);
            // Both buttons show the same portrait, one as loaded and one converted to pixel art,
            // so the player compares the styles on a single image.
            final var regular = (ImageButtonExt) welcomeView.findViewById(R.id.regular);

            regular.setText(R.string.label_regularArtStyle);
            regular.setScaleType(ImageView.ScaleType.FIT_XY);
            final var options = new BitmapFactory.Options();

            // ARGB_8888 keeps full colour depth in the source bitmap that the pixel-art version is
            // derived from.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = true;
            final Bitmap bitmap;

            // try-with-resources closes the asset stream as soon as decoding ends; an IOException
            // from opening the asset jumps to the outer catch, and no dialog appears.
            try (final var assetStream = getAssets().open("drawable/human_male_adventurer_a_01.webp")) {
                bitmap = BitmapFactory.decodeStream(assetStream, null, options);
            }

            // decodeStream returns null for data it cannot decode; this check turns that into an
            // exception for the outer catch, so the dialog is skipped rather than shown with an
            // empty image.
            Objects.requireNonNull(bitmap, "Could not find bitmap for drawable/human_male_adventurer_a_01.webp");
            regular.setImageBitmap(bitmap);
            regular.setBackgroundColor(Color.GREEN);

            final ImageButtonExt pixelArt = welcomeView.findViewById(R.id.pixelArt);

            pixelArt.setText(R.string.label_pixelArtStyle);
            pixelArt.setScaleType(ImageView.ScaleType.FIT_XY);
            // The pixel-art preview comes from the same bitmap: a palette is extracted from it,
            // retroStyle reduces the image with that palette, and the result gets boosted
            // saturation.
            pixelArt.setImageBitmap(BitmapUtils.boostSaturation(BitmapUtils.retroStyle(bitmap, 6, ColorQuantizer.extractPalette(bitmap))));
            pixelArt.setBackgroundColor(Color.GRAY);

            // Shared by both click handlers and the dialog button listener; it starts false,
            // matching the green background given to the regular button above, and
            // storeStyleChoice finally reads it.
            final AtomicBoolean isPixelArt = new AtomicBoolean(false);

            regular.setOnClickListener(new ItemClickHandler(regular, pixelArt, isPixelArt, 0));
            pixelArt.setOnClickListener(new ItemClickHandler(regular, pixelArt, isPixelArt, 1));

            // show the welcome dialog
            final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, DialogHelper.themeOverride);
            final e.i_2 d = new e.i_2(themeWrapper);
            final e.f params = d.a;

            params.q = welcomeView;
            d.f(new DialogClickListener(this, isPixelArt, 0));
            params.d = params.a.getText(R.string.title_welcome);

            final Dialog welcomeDialog = d.a();

            // Neither the back key nor a touch outside closes the dialog, so it only closes
            // through its button, whose listener received the style flag.
            welcomeDialog.setCancelable(false);
            welcomeDialog.setCanceledOnTouchOutside(false);
            welcomeDialog.show();

            if (null != welcomeDialog.getWindow()) {
                welcomeDialog.getWindow().setBackgroundDrawableResource(R.drawable.view_border);
            }
        } catch (Exception e) {
            // Any failure while building the dialog, such as a missing asset or a failed decode,
            // only logs a warning, and startup continues without the welcome dialog.
            Log.w("j", "Can't display welcome screen", e);
        }
    }

    @Override
    public final void attachBaseContext(final Context context) {
        // The configuration is copied so only the copy changes; 1.15 replaces the device's font
        // scale rather than multiplying it, so text size stops following the system setting.
        final Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.15f;

        // The override is applied before super.attachBaseContext, so resources created for this
        // activity use the fixed font scale.
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
    }

    @Override
    public final DungeonCrawlGame createGame() {
        try {
            // determine the resolution for the game
            final int minDimension = Math.min(getDisplayRect().width(), getDisplayRect().height());
            final int resolution = 128;
            final int guideResolution = 1280;
            // Without hardware acceleration support below Android 11 (R) the cap drops to 0.5. The
            // 0.25 floor catches small screens: 200 px gives 25600/1280 = 20, 20/128f = 0.15625,
            // which is raised to 0.25.
            final float zoomFactor = Math.min((
                            !(GameSurfaceView.hardwareAccelerationSupported || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                                    0.5f :
                                    1.0f
                    ),
                    Math.max(
                            0.25f,
                            minDimension * resolution / guideResolution / (float) resolution
                    )
            );
            // Shifts bind more loosely than division, so this is (minDimension*1024 /
            // (int)(1280*zoom)) rounded down to a multiple of 256. 1080 px at zoom 0.84375:
            // 1105920/1080 = 1024, kept as 1024. With zoom capped at 0.5: 1105920/640 = 1728,
            // rounded down to 1536. 200 px at 0.25: 204800/320 = 640, rounded to 512.
            final int tileSize = (minDimension << 10) / ((int) (guideResolution * zoomFactor)) >> 8 << 8;
            final DungeonCrawlGame newInstance = new DungeonCrawlGame(this, tileSize, zoomFactor);

            // checkAndFinishGameInitialization waits for this reference to be non-null, so it is
            // set before the loader threads below are started.
            RegistryImpl.engine = newInstance;

            // disable e-mail error reporting in the game
            newInstance.setDoSendErrorEmail(false);

            // set game settings
            try {
                // A failure while applying settings is only logged, so the game is still created
                // and runs with its own defaults.
                applyGameSettings(newInstance);
            } catch (Throwable e) {
                Log.w("j", "Failed to apply game settings", e);
            }

            // register the app activity to react to game events
            newInstance.addGameModelListener(new OwnerHolder(this));

            // start background threads for the initialization
            final Thread resourceLoadingThread = new Thread(new DialogHost(this, 3));

            // Both loader threads run at minimum priority so the UI thread stays responsive; they
            // run concurrently with each other and with the rest of startup.
            resourceLoadingThread.setPriority(Thread.MIN_PRIORITY);
            resourceLoadingThread.start();

            final Thread gameScreenLoader = new Thread(new DialogHost(this, 4));

            gameScreenLoader.setPriority(Thread.MIN_PRIORITY);
            gameScreenLoader.start();

            return newInstance;
        } catch (Throwable e) {
            // Any failure is logged and rethrown as IllegalStateException, so createGame never
            // returns a partly initialized game.
            AppUtils.logError(this, "Could not create or initialize the game", e);

            throw new IllegalStateException("Could not create or initialize the game", e);
        }
    }

    @Override
    public final void finish() {
        // The base finish runs first; the notifications below are scheduled afterwards, using the
        // helper's activity as context.
        super.finish();

        final NotificationPermissionHelper notifications = this.notificationHelper;
        final GameActivity shopActivity = notifications.handler;
        // Starts at 1 so that a last login older than yesterday keeps 1; only the yesterday branch
        // computes a streak day, and only a missing or same-day login sets 0.
        int effectiveDailyBonusDay = 1;

        // schedule a notification about a shop offer in four hours
        try {
            final NotificationBuilder builder = new NotificationBuilder(shopActivity);

            builder.channelId = "ShopNotifications";
            builder.activityClass = shopActivity.getClass();
            builder.notificationId = 1;
            builder.iconId = R.drawable.notification_icon;
            builder.title = BaseActivity.getCachedString(shopActivity, R.string.title_newShopOffer);
            builder.text = BaseActivity.getCachedString(shopActivity, R.string.msg_newShopOffer);
            // 14400000 ms equals 4 hours. Notification id 1 belongs to the shop offer here, 2 to
            // quests and 3 to the daily bonus, so each kind replaces only its own earlier
            // notification.
            NotificationScheduler.schedule(shopActivity, builder.build(), 1, 14400000L);
        } catch (Exception e) {
            Log.w(NotificationPermissionHelper.class.getSimpleName(), "Could not schedule notification", e);
        }

        // if there is not yet a daily bonus available, schedule a notification when the next one is available
        final GameActivity bonusActivity = notifications.handler;
        // The state holder comes from the ServiceLocator, where onCreate registers this activity's
        // gameState; if none is registered, no bonus reminder is scheduled.
        final GameStateHolder gameStateHolder = (GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class);

        if (null != gameStateHolder) {
            final LocalDate lastLogin = gameStateHolder.getLastLogin();

            if (null != lastLogin && !LocalDate.now().equals(lastLogin)) {
                if (LocalDate.now().minusDays(1L).equals(lastLogin)) {
                    // Example with seven defined bonuses: stored day 7 and a login yesterday give
                    // 1 + 7 % 7 = 1, wrapping to day 1; stored day 3 gives 4. Here the value only
                    // decides whether a reminder is needed.
                    effectiveDailyBonusDay = 1 + (gameStateHolder.getDailyBonusDay() % DailyLoginBonusData.getDailyBonuses().size());
                }
            } else {
                effectiveDailyBonusDay = 0;
            }

            // A positive value means a bonus can already be collected, so no reminder is set; only
            // a login today or an unknown last login schedules one for midnight.
            if (effectiveDailyBonusDay <= 0) {
                // LocalTime.MAX is 23:59:59.999999999 and toMillis truncates the nanoseconds, so
                // the extra millisecond lands on midnight. At 23:00:00 the duration is 3599999 ms,
                // plus 1 gives 3600000, exactly one hour.
                final long delayUntilMidnight = Duration.between(LocalDateTime.now(), LocalDate.now().atTime(LocalTime.MAX)).toMillis() + 1L;

                try {
                    final NotificationBuilder builder = new NotificationBuilder(bonusActivity);

                    builder.channelId = "DailyLoginBonusNotifications";
                    builder.activityClass = bonusActivity.getClass();
                    builder.notificationId = 3;
                    builder.iconId = R.drawable.notification_icon;
                    builder.title = BaseActivity.getCachedString(bonusActivity, R.string.title_dailyLoginBonus);
                    builder.text = BaseActivity.getCachedString(bonusActivity, R.string.msg_dailyLoginBonusAvailable);
                    NotificationScheduler.schedule(bonusActivity, builder.build(), 3, delayUntilMidnight);
                } catch (Exception e) {
                    Log.w(NotificationPermissionHelper.class.getSimpleName(), "Could not schedule notification", e);
                }
            }
        }

        // When a game exists it is passed with the notification helper to ActionConsumer selector
        // 6; without a game nothing more happens.
        Optional.ofNullable((DungeonCrawlGame) RegistryImpl.engine).ifPresent(new ActionConsumer(notifications, 6));
    }

    @Override
    public final boolean isGameRunning() {
        final DungeonCrawlGame game = (DungeonCrawlGame) RegistryImpl.engine;

        // A game that is over counts as not running even if its loop is still active; menus, music
        // and configuration handling use this to tell title screen from play.
        return game != null && game.isRunning() && !game.isGameOver();
    }

    /**
     * Apply game settings to the given game
     *
     * @param newInstance the game to apply the settings to
     */
    public final void applyGameSettings(final DungeonCrawlGame newInstance) {
        // A null game is ignored, so callers may pass whatever getGame() or the registry holds
        // without checking first.
        if (null == newInstance) {
            return;
        }

        // enable or disable sound
        final boolean enableSound = getSettings().preferences.getBoolean("SoundActive", true);

        // Sound and music default to enabled when their keys were never stored; each value is
        // written straight into the game's SoundManager.
        newInstance.getSoundManager().setEnabled(SoundType.SOUND, enableSound);

        // enable or disable music
        final boolean enableMusic = getSettings().preferences.getBoolean("MusicActive", true);

        newInstance.getSoundManager().setEnabled(SoundType.MUSIC, enableMusic);
        // ConsiderSystemVolume defaults to false; the frame-rate line after it falls back to
        // Preference2.FPS.defaultValue when no value is stored.
        final boolean considerSystemVolume = getSettings().preferences.getBoolean("ConsiderSystemVolume", false);

        newInstance.getSoundManager().considerSystemVolume = considerSystemVolume;

        // apply the preferred FPS
        newInstance.setTargetFPS(getSettings().getInt(Preference2.FPS.key, (Integer) Preference2.FPS.defaultValue));
    }

    @Override
    public final void initGameScreen() {
        // load the main game view
        mainView = View.inflate(this, R.layout.game_screen, null);
        // The layout is inflated anew on every call; onConfigurationChanged calls this again, so
        // all views found below are recreated each time.
        setContentView(mainView);

        // onCreate sets isFreeVersion to true right after super.onCreate, so from then on this
        // branch is skipped and the flipper stays visible.
        if (!isFreeVersion) {
            // hide the flipper view
            final View flipper = findViewById(R.id.flipper);

            if (null != flipper) {
                flipper.setVisibility(View.GONE);
            }
        }

        final ViewGroup gameMapLayout = (FrameLayout) findViewById(R.id.gameMapView);

        final View gameView = ((DungeonCrawlGame) getGame()).getScreen();

        // The game's view outlives a rebuilt layout and may still belong to the old one; Android
        // refuses to add a view that already has a parent, so it is detached first.
        if (gameView.getParent() != null) {
            ((ViewGroup) gameView.getParent()).removeView(gameView);
        }
        // Index 0 puts the game view at the bottom of the frame; a touch tracker added at index 1
        // covers it completely and is drawn above it.
        gameMapLayout.addView(gameView, 0);

        // The tracker is only placed in the layout when it is itself a View; other tracker types
        // are left out of the view hierarchy.
        if ((Object) getGame().getGameControlsHandler().touchTracker instanceof View) {
            gameMapLayout.addView((View) (Object) getGame().getGameControlsHandler().touchTracker, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Screens 320 px wide or less get a game log fixed at 100 dp, leaving more room for the
        // map.
        if (BaseActivity.getScreenSize(this).x <= 320) {
            // on small screens, reduce the height of the game log
            final View gameLogLayout = (ViewGroup) findViewById(R.id.gameLogLayout);
            final ViewGroup.LayoutParams params = gameLogLayout.getLayoutParams();

            params.height = DialogHelper.dpToPx(this, 100f);
            gameLogLayout.setLayoutParams(params);
        }
    }

    public final void updateMusicVolume() {
        if (this.musicPlayer != null) {
            final boolean isMusicActive = getSettings().preferences.getBoolean("MusicActive", true);

            // Disabled music is muted by volume rather than stopped, so the player keeps running;
            // 0.3 is the volume used whenever music is enabled.
            this.musicPlayer.volume = isMusicActive ? 0.3f : 0;
        }
    }

    @Override
    public final void registerForActivityResults() {
        // the registry keeps the callbacks across stop and start, so the launchers are registered once
        if (null != newCharacterLauncher) {
            return;
        }
        // Each launcher gets its own ShopCallback selector: 5 for new characters, 0 for game
        // results, 1 for the character view and 2 for preferences.
        newCharacterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShopCallback(this, 5));
        gameResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShopCallback(this, 0));
        characterViewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShopCallback(this, 1));
        preferencesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShopCallback(this, 2));
    }

    /**
     * Load the state of the game once the saved game and the resources are available and finish the initialization
     */
    public final synchronized void checkAndFinishGameInitialization() {
        // Four conditions must hold: state not yet loaded, a saved state present, a game present
        // and its resources loaded. Earlier callers return without effect; the method is
        // synchronized so two threads meeting the conditions together cannot load the state twice.
        if (!stateLoaded && null != saveManager.savedState && null != RegistryImpl.engine && ((DungeonCrawlGame) RegistryImpl.engine).getResourceManager().loaded) {
            // 0 means no bonus to show; it stays 0 when the device clock is not set automatically.
            int dailyBonusDay = 0;

            try {
                // use auto-synced state
                final SavedGameState savedGameState = saveManager.loadLocalGameState();

                // load replaces the in-memory state; an empty result is treated as possible data
                // loss and sent to the backup path, so an empty state never overwrites the stored
                // backup.
                gameState.load(savedGameState);
                if (gameState.isEmpty()) {
                    throw new IllegalStateException("Potential data loss");
                }
                // back up the current state of the game
                final Preferences settings = getSettings();
                // The backup comes from the bytes of saveManager.savedState and is stored as
                // Base64 text because preferences hold strings; a null byte array stores null
                // under "backupSave".
                final byte[] savedData = saveManager.savedState.bytes;
                final String backup = savedData != null ? Base64.encodeToString(savedData, Base64.DEFAULT) : null;

                settings.preferences.edit().putString("backupSave", backup).apply();
            } catch (final IOException | IllegalStateException e) {
                Log.w("j", "There was a problem with the primary game state, trying backup.", e);
                // in case of a failure, try loading from backup
                try {
                    final String backup = getSettings().preferences.getString("backupSave", null);
                    // The decoded backup is marked MERGED_WITH_SERVER, one of the two sources
                    // saveGame accepts for upload. If this also fails, it is only logged and
                    // initialization continues with whatever state load left.
                    final SavedGameState savedGameState = SavedGameState.fromBytes(
                            backup != null ? Base64.decode(backup, Base64.DEFAULT) : null,
                            GameStateSource.MERGED_WITH_SERVER
                    );

                    gameState.load(savedGameState);
                } catch (IOException backupException) {
                    Log.w("j", "Could not restore saved game", backupException);
                }
            }

            // if we have a saved game with a character selected, go directly to the map
            if (!gameState.getPlayerCharacters().isEmpty() && null != gameState.getSelectedCharacter() && gameState.isAutoStartAfterLoading()) {
                // The direct start needs at least one character, a selected character and the
                // auto-start flag that saveGame sets when it saved a running game.
                runOnUiThread(new DialogHost(this, 5));
            }

            // check if the system time is automatically adjusted to the correct time
            final boolean autoTime = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;

            // if auto-time is enabled, check for daily login bonuses
            if (autoTime) {
                // Bonuses are checked only when the clock is set automatically; with a manual
                // clock neither the dialog appears nor is the last login updated.
                final DailyLoginBonusDialog d = new DailyLoginBonusDialog();
                final LocalDate lastLogin = gameState.getLastLogin();

                if (null != lastLogin && !LocalDate.now().equals(lastLogin)) {
                    if (LocalDate.now().minusDays(1L).equals(lastLogin)) {
                        // Same streak rule as in finish(): with seven bonuses, stored day 7 and a
                        // login yesterday give 7 % 7 + 1 = 1; a gap of more than one day restarts
                        // at 1; a login today or none leaves 0.
                        dailyBonusDay = gameState.getDailyBonusDay() % DailyLoginBonusData.getDailyBonuses().size() + 1;
                    } else {
                        dailyBonusDay = 1;
                    }
                }
                // if a reward is available, display the daily bonus dialog
                if (dailyBonusDay > 0) {
                    // runOnUiThread is used because this method runs on whatever thread calls it.
                    // When no bonus is due, the last login is set to today directly; otherwise it
                    // is left to the bonus dialog.
                    runOnUiThread(new DailyBonusDialogRunnable(this, d, dailyBonusDay));
                } else {
                    gameState.setLastLogin(LocalDate.now());
                }
            }
            // Set only after loading and the bonus check, so the menu and showMainMenu treat the
            // state as ready only from here on; later calls skip the whole body.
            stateLoaded = true;
            DialogHelper.runOnUiThread(new DialogHost(this, 7), this);
            // update the main menu
            invalidateOptionsMenuSafely();
        }
    }

    /**
     * Returns null when the image cannot be read; the class-level lock serializes this load with
     * any other code that synchronizes on BitmapUtils.class.
     */
    public final Bitmap loadBitmap(final String fileName) {
        try {
            final GameHostImpl gameHost = new GameHostImpl(this);
            final Matrix matrix = new Matrix();
            final Bitmap bitmap;

            synchronized (BitmapUtils.class) {
                bitmap = BitmapUtils.loadImage(new GameContext(gameHost, 1), fileName, matrix, null);
            }

            return bitmap;
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public final void showPreferences() {
        // requireNonNull turns a missing package into an exception at once; the extra's key is
        // prefixed by the preferences dialog's package name.
        final String preferencesPackageName = Objects.requireNonNull(PreferencesDialog.class.getPackage()).getName();

        // In the free build isFreeVersion is true, so ".isFullVersion" is sent as false; the
        // result comes back through preferencesLauncher.
        Intent settingsIntent = new Intent().setClass(
                this,
                PreferencesDialog.class
        ).putExtra(
                preferencesPackageName + ".isFullVersion", !isFreeVersion
        );

        preferencesLauncher.launch(settingsIntent);
    }

    /**
     * Some lookup table to cache the translations and avoid looking up the resources over and over again
     *
     * @param text   the text to translate
     * @param prefix the prefix of the resource name
     * @return the translation, or the given text if no translation was found
     */
    public final String getLocalizedString(String text, final String prefix) {
        // The cache key is the raw prefix plus text, so "item_Short Sword" and "item_short sword"
        // get separate entries even though they map to the same resource name.
        final String translationKey = prefix + text;
        String translation = this.translationCache.get(translationKey);

        if (null == translation) {
            // compute the resource name from the prefix and the valid characters of the lower-case text
            final String lowerCaseText = text.toLowerCase();
            final Pattern validCharacter = Pattern.compile("[a-zA-Z0-9_]");
            final StringBuilder filteredText = new StringBuilder();
            final int length = lowerCaseText.length();

            for (int i = 0; i < length; i++) {
                final char c = lowerCaseText.charAt(i);

                if (validCharacter.matcher(String.valueOf(c)).matches()) {
                    filteredText.append(c);
                }
            }

            final String resourceName = prefix + filteredText;
            // cache the resource id to avoid looking up the same resource id again and again
            Integer resourceId = this.resourceIdCache.get(resourceName);

            // getIdentifier returns 0 for a missing resource and that 0 is cached as well, so a
            // missing name is looked up only once.
            if (null == resourceId) {
                resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());
                this.resourceIdCache.put(resourceName, resourceId);
            }

            if (resourceId != 0) {
                try {
                    // found the key - resolve it as string
                    text = BaseActivity.getCachedString(this, resourceId);
                } catch (final Resources.NotFoundException e) {
                    try {
                        text = BaseActivity.getCachedString(this, resourceId);
                    } catch (final Resources.NotFoundException e2) {
                        Log.d(getClass().getSimpleName(), "Resource not found: " + resourceId);
                    }

                    Log.d("j", "Translation for " + translationKey + " not found");
                }
            } else {
                Log.d("j", "Translation for " + translationKey + " not found");
            }
            // On a miss the untranslated text is cached under the key, so later calls return the
            // original text without looking anything up.
            this.translationCache.put(translationKey, text);
            translation = text;
        }
        return translation;
    }

    @Override
    public final synchronized void showMainMenu() {
        // The Optional skips the consumer when no music player was loaded; the game read next may
        // be null before createGame has run.
        Optional.ofNullable(musicPlayer).ifPresent(new SimpleConsumer(11));
        final DungeonCrawlGame game = (DungeonCrawlGame) RegistryImpl.engine;

        // a dead hero left without revival ends, once this activity's state is loaded: Hall of
        // Fame or perished, no longer selected or on the map, so that saving keeps him ended
        if (stateLoaded && null != game && null != game.getHeroSprite() && !game.getHeroSprite().getCharacter().isAlive()) {
            gameState.markCharacterAsDead(game.getHeroSprite().getCharacter());
            gameState.setSelectedCharacter(null);
            removeHeroSprite(game.getMap());
            // Mode 2 saves locally and, when signed in, may also upload, so the ended character is
            // stored before the base menu appears.
            autoSave(2);
        }
        super.showMainMenu();
    }

    /**
     * Revive the given character if enough gems are available
     *
     * @param character the character to revive
     */
    public final void reviveCharacter(final PlayerCharacter character) {
        final GameStateHolder state = gameState;

        if (!character.isAlive()) {
            // The revival price comes from the character itself and is compared with that
            // character's own gem count.
            final int gemsForRevival = character.determineGemsForRevival();

            // With too few gems only a message appears, shown through the GameActivity registered
            // in ServiceLocator, and the character stays dead.
            if (character.getGems() < gemsForRevival) {
                // not enough gems for revival
                ((GameActivity) ServiceLocator.instance.services.get(GameActivity.class)).showMessageDialog(
                        this,
                        BaseActivity.getCachedString(this, R.string.title_notEnoughGems),
                        String.format(getString(R.string.msg_gemsRequiredForRevive), character.getName(), gemsForRevival)
                );
            } else {
                try {
                    // A hall-of-fame character is revived through the state holder; any other dead
                    // character pays with its own gems through reviveWithGems.
                    if (state.getHallOfFameCharacters().contains(character)) {
                        state.revive(character);
                    } else {
                        character.reviveWithGems();
                    }

                    final DungeonCrawlGame game = (DungeonCrawlGame) getGame();

                    // If the revived character is the current hero, only the level is
                    // re-initialized; otherwise a new game at level 0 starts with it. Either way
                    // the hero then moves to the revive point and the game is saved with mode 2.
                    if (null != game.getHeroSprite() && game.getHeroSprite().getCharacter().equals(character)) {
                        game.initLevel();
                    } else {
                        game.newGame(0, character);
                    }
                    game.getMovementHandler().moveHeroToRevivePoint();
                    autoSave(2);
                    DialogHelper.showStyledToast(this, getString(R.string.msg_characterRevived, character.getName()), Toast.LENGTH_LONG);
                } catch (final Exception e) {
                    // Any failure is logged and shown in an alert that appends the exception's
                    // text to the localized message.
                    AppUtils.logError(this, "Revive failed", e);
                    DialogHelper.showAlertOnUiThread(this, getString(R.string.title_error), getString(R.string.msg_errorDuringRevive, character.getName()) + e);
                }
            }
        }
    }

    /**
     * Save the game state
     *
     * @param autoSaveMode influences when the game is saved to the cloud
     */
    public final void saveGame(final int autoSaveMode) throws IOException {
        // store the current game state for the character of the hero sprite
        if (RegistryImpl.engine != null && ((DungeonCrawlGame) getGame()).getHeroSprite() != null) {
            // The whole game is serialized and gzip-compressed and stored under the hero's
            // character, which run() later restores with deserializeGzipInto. Without a hero only
            // the general state holder is saved.
            final byte[] encodedGameState = AppUtils.serializeGzip((GameSerializable) getGame());

            final PlayerCharacter selectedCharacter = ((DungeonCrawlGame) getGame()).getHeroSprite().getCharacter();

            gameState.setSaveGameFor(selectedCharacter, encodedGameState);
            // The flag is true only while the game runs and is not over;
            // checkAndFinishGameInitialization reads it to jump straight to the map on the next
            // start.
            gameState.setAutoStartAfterLoading(isGameRunning() && !((DungeonCrawlGame) getGame()).isGameOver());
        }
        final SavedGameState savedGame = gameState.save();
        final GoogleSavedGameStore store = this.saveManager;

        store.savedState = savedGame;
        if (null != savedGame) {
            final GameActivity activity = store.gameActivity;
            final Preferences settings = activity.getSettings();
            final byte[] savedData = store.savedState.bytes;
            final String autosave = savedData != null ? Base64.encodeToString(savedData, Base64.DEFAULT) : null;

            // The local copy under "autosave" is written on every save, whatever the mode or
            // sign-in status.
            settings.preferences.edit().putString("autosave", autosave).apply();

            // Only mode 2 with a signed-in account can upload; mode 1, used on suspension and
            // after character creation, stays local.
            if (autoSaveMode == 2 && activity.isSignedIn()) {
                final SavedGameState state = store.savedState;
                final GameStateSource source = state.source;

                // Only states merged with the server or freshly initialized are uploaded, so a
                // state of any other origin does not replace the server copy.
                if ((source == GameStateSource.MERGED_WITH_SERVER || source == GameStateSource.FRESHLY_INITIALIZED) && state.bytes != null) {
                    final CRC32 crc = new CRC32();

                    crc.update(state.bytes);

                    // Example: saving twice without changes yields the same CRC32, so the second
                    // save skips the upload. lastChecksum is updated only after saveGameState
                    // returns normally, so a failed upload is retried at the next save.
                    final long checksum = crc.getValue();

                    // only store the game remotely if it has changed since the last upload
                    if (checksum != store.lastChecksum) {
                        try {
                            store.saveGameState();
                            store.lastChecksum = checksum;

                            final AnalyticsLogger analytics = AnalyticsLogger.getInstance();
                            final Bundle bundle = new Bundle();

                            bundle.putInt("SAVEDGAME_SIZE", store.savedState.bytes.length);
                            analytics.logEvent(bundle);
                        } catch (Exception e) {
                            // Upload failures are only logged; the local copy above has already
                            // been written.
                            Log.w("c4", "Could not store snapshot to remote server", e);
                        }
                    }
                }
            }
        }

        final byte[] savedBytes = savedGame.bytes;

        Log.v("j", "Saved game state with " + (null != savedBytes ? savedBytes.length : 0) + " bytes");

        // getElapsedCpuTime gives this process's CPU time in milliseconds. lastCpuTime starts at
        // 0, so the first save of a process reports all CPU time since it started; later saves
        // report the difference from the previous save.
        final long currentLoopCpuTime = Process.getElapsedCpuTime();

        final long playtimeSinceLastSave = currentLoopCpuTime - lastCpuTime;

        lastCpuTime = currentLoopCpuTime;
        // measuring how long the player has been playing
        final AnalyticsLogger analytics = AnalyticsLogger.getInstance();
        final Bundle bundle = new Bundle();

        bundle.putLong("PLAY_TIME", playtimeSinceLastSave);
        analytics.logEvent(bundle);
    }

    /**
     * Show the details for a monster in a separate activity screen
     *
     * @param monsterSprite the monster to show the details for
     */
    public final void showMonsterDetails(final MonsterSprite monsterSprite) {
        final byte[] serializedCharacter;

        try {
            // The monster's character is sent as a gzip byte array; if serialization fails, the
            // details screen is not opened at all.
            serializedCharacter = AppUtils.serializeGzip(monsterSprite.getCharacter());
        } catch (Exception e) {
            Log.w("j", "Could not serialize the monster", e);

            return;
        }

        final GameDataLoader resourceManager = ((DungeonCrawlGame) getGame()).getResourceManager();
        // pendingBitmaps is keyed by the id of the monster's loaded image; if it has no entry, the
        // image file name extra is null.
        final String monsterDrawable = monsterSprite.getLoadedImage().id.toString();
        // map the original image file name to the file name of the rendered image
        final String imageFileName = (String) resourceManager.pendingBitmaps.get(monsterDrawable);

        // show the details of the monster in a separate activity
        startActivity(new Intent(
                this, DungeonCrawlMonsterActivityFree.class
        ).putExtra(
                "monster",
                serializedCharacter
        ).putExtra(
                "imageFileName",
                imageFileName
        ));
    }

    /**
     * Show the details for a character in a separate activity screen
     *
     * @param character   the character to show the details for
     * @param canChangeIt if true, changing the character is allowed
     */
    public final void showCharacterDetails(final PlayerCharacter character, final boolean canChangeIt) {
        final byte[] serializedCharacter;

        try {
            serializedCharacter = AppUtils.serializeGzip(character);
        } catch (Exception e) {
            Log.w("j", "Could not serialize the character", e);

            return;
        }

        // extract the image name from the drawing components
        final String characterImageId = PlayerCharacter.determinePortaitImageIdFrom(character.determinePortaitImageComponents());
        // The rendered portrait is looked up under the portrait id with "1" appended; a missing
        // entry sends null as image file name.
        final String imageKey = characterImageId + "1";
        // Unlike showMonsterDetails this goes through characterViewLauncher, so changes come back
        // as an activity result; canChangeIt travels as "isModificationAllowed".
        final GameDataLoader resourceManager = ((DungeonCrawlGame) getGame()).getResourceManager();
        // map the original image file name to the file name of the rendered image
        final String imageFileName = (String) resourceManager.pendingBitmaps.get(imageKey);

        // show the details of the character in a separate activity
        characterViewLauncher.launch(new Intent(
                this, DungeonCrawlViewCharacterActivityFree.class
        ).putExtra(
                "character",
                serializedCharacter
        ).putExtra(
                "imageFileName",
                imageFileName
        ).putExtra(
                "isModificationAllowed",
                canChangeIt
        ));
    }

    /**
     * Processes changes in the device configuration
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a running game needs its UI rebuilt here; on the title screen only the base
        // handling runs.
        if (isGameRunning()) {
            // rebuild the game UI
            initGameScreen();
            // update the game log output
            final GameLogObserver gameLogHandler = ((DungeonCrawlGame) getGame()).getGameLogHandler();
            final GameLog gameLog = ((DungeonCrawlGame) getGame()).getGameLog();
            final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);

            // The log update runs on the UI thread for the activity registered in ServiceLocator,
            // which onCreate sets to this instance.
            DialogHelper.runOnUiThread(new ObserverUpdate(gameLogHandler, activity, null, gameLog, 3), activity);
        }
    }

    /**
     * Called when the activity is created the first time; this is usually directly after the app start
     *
     * @param savedInstanceState the state from the previous activity instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both application calls, the dialog background and the image scale type are set before
        // super.onCreate runs.
        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);

        DialogHelper.backgroundRes = R.drawable.view_border;
        imageScaleType = ImageView.ScaleType.CENTER_CROP;
        try {
            super.onCreate(savedInstanceState);

            // Set after super.onCreate, so code run inside super.onCreate still sees false.
            isFreeVersion = true;

            // the game of an earlier instance of this activity is not ours: the state must wait
            // for the resources of the game that createGame makes for this one
            RegistryImpl.engine = null;

            // start a background initialization thread
            final Thread resourceInitThread = new Thread(new DialogHost(this, 0));

            // The back button action and the loader thread are separate DialogHost instances with
            // selectors 1 and 0.
            backButtonAction = new DialogHost(this, 1);
            resourceInitThread.start();

            // register the analytics event handler
            AnalyticsLogger.getInstance().addListener(analyticsListener);
            // once signed in, leaderboard ranks are fetched and improvements announced
            pendingActions.add(new DialogHost(this, 2));

            final ServiceLocator serviceLocator = ServiceLocator.instance;

            // The state holder and this activity are registered under both Activity and
            // GameActivity, which is how finish(), reviveCharacter and other code find them.
            serviceLocator.register(gameState, GameStateHolder.class);
            serviceLocator.register(this, Activity.class);
            serviceLocator.register(this, GameActivity.class);

            // initialize the sound manager
            final SoundManager soundManager = new SoundManager(this);

            // play background music on the title screen
            musicPlayer = soundManager.loadSound(Music.TITLE_SCREEN.fileName, SoundType.MUSIC, SoundState.OFF);
            // set the music volume according to the settings
            updateMusicVolume();
            // The music is loaded as OFF and its volume set from the settings before playback
            // starts, so disabled music starts silent.
            soundManager.startSound(musicPlayer);
        } catch (final Exception e) {
            // Any exception during setup goes to showCriticalError, which reports it before the
            // base class shows it.
            showCriticalError(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first and its result is returned unchanged after the items below
        // are appended.
        final boolean creationSuccessful = super.onCreateOptionsMenu(menu);

        // add an option to display the achievements
        final var showAchievementsItem = menu.add(
                0, 103, 11, R.string.menu_achievements
        );

        showAchievementsItem.setIcon(R.drawable.menu_achievement);
        // add an option to show the character level-up dialog
        final var levelUpItem = menu.add(
                0, 111, 12, R.string.menu_levelUp
        );

        levelUpItem.setIcon(R.drawable.menu_upgrade);
        // Items added here use ids 103 and 105 to 114; onPrepareOptionsMenu refers to them in hex,
        // for example 0x67 for 103, 0x6D for 109 and 0x72 for 114.
        levelUpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final var autoPlayItem = menu.add(
                0, 109, 13, R.string.menu_autoplay
        );

        autoPlayItem.setIcon(R.drawable.menu_ai);
        autoPlayItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Auto-play on (109) and off (110) share order 13; onPrepareOptionsMenu shows at most one
        // of them at a time.
        final var autoPlayOffItem = menu.add(
                0, 110, 13, R.string.menu_autoplay_off
        );

        autoPlayOffItem.setIcon(R.drawable.menu_ai_off);
        autoPlayOffItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final MenuItem characterOptions = menu.add(
                0, 105, 14, R.string.menu_character_options
        );

        characterOptions.setIcon(R.drawable.menu_character_options);
        characterOptions.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final var characterCreationItem = menu.add(0, 106, 15, R.string.menu_new_character);

        characterCreationItem.setIcon(R.drawable.menu_new_character);

        // always add a menu item to call for character selection
        final var select = menu.add(0, 107, 16, R.string.menu_select_character);

        select.setIcon(R.drawable.menu_select_char);

        final var menuHall = menu.add(0, 108, 17, R.string.menu_hall_of_fame);
        menuHall.setIcon(R.drawable.menu_hall);
        menuHall.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        final var messageItem = menu.add(
                0, 113, 19, R.string.menu_tellAFrield
        );
        messageItem.setIcon(R.drawable.menu_message);
        // Any exception from setShowAsAction is ignored, so menu creation continues with the
        // remaining items.
        try {
            messageItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } catch (final Exception ignored) {
        }

        // add options to reset the tutorial or the current level
        final var resetTutorialItem = menu.add(
                0, 112, 18, R.string.menu_resetTutorial
        );

        // Reset tutorial (112) and reset level (114) share order 18 and never go to the action
        // bar.
        resetTutorialItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        final var resetLevelItem = menu.add(
                0, 114, 18, R.string.menu_resetLevel
        );

        resetLevelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return creationSuccessful;
    }

    @Override
    public void onDestroy() {
        // isFinishing is false when the system destroys the activity for other reasons, so only a
        // real finish saves here with mode 2; suspension saves go through onSaveInstanceState with
        // mode 1.
        if (isFinishing()) {
            autoSave(2);
        }

        super.onDestroy();
        // unregister the analytics event handler
        AnalyticsLogger.getInstance().listeners.remove(analyticsListener);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every branch ends by returning true, including default, which forwards to the base class
        // without using its result.
        switch (item.getItemId()) {
            case 103: {
                // show the achievements, or queue the request if not yet possible
                final GameActionRunnable gameActionRunnable = new GameActionRunnable(this, 0);

                // Achievements open at once when signed in; otherwise the request waits in
                // pendingActions.
                if (null != signedInAccount) {
                    gameActionRunnable.run();
                    break;
                }
                pendingActions.add(gameActionRunnable);
                Log.w("c", "Could not start sign in process because the activity result launcher is not set. Was the game correctly configured?");
                break;
            }
            case 105:
                // Without a hero nothing happens; otherwise the hero's tile is converted to screen
                // coordinates and the pop-up menu opens there.
                if (null != ((DungeonCrawlGame) getGame()).getHeroSprite()) {
                    // show a pop-up menu at the position of the hero on the screen
                    final Point2 tileLocation = ((DungeonCrawlGame) getGame()).getHeroSprite().getTileLocation();
                    final Point2 screenPos = ((DungeonCrawlGame) getGame()).getScreenPositionFor(tileLocation);

                    ((DungeonCrawlGame) getGame()).showPopupMenuAt(screenPos);
                }
                break;
            case 106: {
                final Intent intent = new Intent(this, DungeonCrawlNewCharacterActivityFree.class);

                newCharacterLauncher.launch(intent);
                break;
            }
            // Stream.sorted is stable, so the second sort with DispatchingComparator(5) sets the
            // order and the first sort by the MapperFunction(24) key only breaks ties; the sorted
            // characters are then mapped to the dialog's entries.
            case 107: {
                // sort the characters and show them in a selection dialog
                final List characters = (List) gameState.getPlayerCharacters().stream()
                        .sorted(Comparator.comparing(new MapperFunction(24)))
                        .sorted(new DispatchingComparator(5))
                        .map(new MapperFunction(26))
                        .collect(Collectors.toList());
                final ShopBiAction callback = new ShopBiAction(this, 0);

                LevelSelectDialog.create(
                        this,
                        getString(R.string.title_selectCharacter),
                        characters,
                        callback
                ).show();
                break;
            }
            // Hall-of-fame entries get a single sort with DispatchingComparator(6) before being
            // mapped like the character list.
            case 108: {
                // sort the hall-of-fame characters and show them in a selection dialog
                final List hallOfFameCharacters = (List) gameState.getHallOfFameCharacters().stream()
                        .sorted(new DispatchingComparator(6))
                        .map(new MapperFunction(26))
                        .collect(Collectors.toList());
                final ShopBiAction callback = new ShopBiAction(this, 1);

                LevelSelectDialog.create(
                        this,
                        getString(R.string.title_hallOfFame),
                        hallOfFameCharacters,
                        callback
                ).show();
                break;
            }
            case 109: {
                final AiControllableSprite heroSprite = ((DungeonCrawlGame) getGame()).getHeroSprite();

                if (null != heroSprite) {
                    // Example: a hero with 2 gems gets the message naming the price of 3; with 3
                    // or more gems the AUTO_PLAY mode is added to the game.
                    final int price = 3;
                    final PlayerCharacter character = (PlayerCharacter) heroSprite.getCharacter();

                    if (character.getGems() < price) {
                        // enabling auto-play requires 3 gems
                        showMessageDialog(
                                this,
                                getString(R.string.title_notEnoughGems),
                                String.format(getString(R.string.msg_gemsRequiredForAutoPlay), price)
                        );
                    } else {
                        ((DungeonCrawlGame) getGame()).addGameMode(GameMode.AUTO_PLAY);
                    }
                }
                break;
            }
            case 110:
                // stop auto-play
                ((DungeonCrawlGame) getGame()).stopAutoPlayAndClearQueuedActions();
                break;
            case 111:
                // show the level-up character dialog
                characterViewLauncher.launch(new Intent(this, DungeonCrawlLevelUpCharacterActivityFree.class));
                break;
            // Empties the set of tutorial messages recorded as displayed in the shared state
            // holder.
            case 112:
                ((DungeonCrawlGame) getGame()).getTutorialHandler().getClass();
                ((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class)).getDisplayedTutorialMessages().clear();
                break;
            case 113:
                shareApp();
                break;
            case 114: {
                // Only stored levels passing GamePredicate(game, 1) are offered; they are mapped,
                // sorted and handed to LevelResetAction on selection.
                final DungeonCrawlGame game = (DungeonCrawlGame) getGame();
                // determine the levels which may be reset
                final List usedLevels = (List) game.getSerializedMapLevels().keySet().stream()
                        .filter(new GamePredicate(game, 1))
                        .map(new MapperFunction(23))
                        .sorted()
                        .collect(Collectors.toList());
                final LevelResetAction resetAction = new LevelResetAction(1, this, game);

                // show a selection dialog for the player to choose the level to reset
                LevelSelectDialog.create(
                        this,
                        getString(R.string.title_selectLevelToReset),
                        usedLevels,
                        resetAction
                ).show();
                break;
            }
            default:
                super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Music pauses with the activity; onResume restarts it only when no game is running.
        final Sound player = this.musicPlayer;

        if (null != player) {
            player.pause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean success = super.onPrepareOptionsMenu(menu);

        // The static game is read directly because it may still be null when the menu is first
        // prepared.
        final DungeonCrawlGame game = (DungeonCrawlGame) RegistryImpl.engine;

        // A paused game that is not over hides item 3 and shows item 4; an active, unpaused game
        // shows item 3.
        final boolean isGameActive = game != null && game.isRunning() && !game.isGameOver();
        final boolean isGamePausedOrAutoSaved = game != null && game.isPaused() && !game.isGameOver();
        final boolean hasAchievedGetAchievements = isSignedIn();
        // Counts as initialized only when the game is initialized and
        // checkAndFinishGameInitialization has loaded the state.
        final boolean isInitialized = game != null && game.isInitialized() && stateLoaded;

        // hero is non-null exactly when hasHero is true, and every later use of hero sits behind
        // hasHero && so it is only evaluated with a hero present.
        final boolean hasHero = isGameActive && game.getHeroSprite() != null;
        final PlayerCharacter hero = hasHero ? game.getHeroSprite().getCharacter() : null;

        menu.findItem(0x1).setVisible(!isGameActive && !isGamePausedOrAutoSaved && isInitialized);
        menu.findItem(0x3).setVisible(isGameActive && !isGamePausedOrAutoSaved);
        menu.findItem(0x4).setVisible(isGamePausedOrAutoSaved);

        final var configuration = getResources().getConfiguration();
        // A hardware keyboard or an external gamepad counts as a controller.
        final boolean isControllablePresent = configuration.keyboard != Configuration.KEYBOARD_NOKEYS || AppUtils.hasExternalGamepad();

        menu.findItem(0x6).setVisible(isControllablePresent);
        menu.findItem(0x2).setVisible(hasAchievedGetAchievements);
        menu.findItem(0x67).setVisible(hasAchievedGetAchievements);
        menu.findItem(0x69).setVisible(hasHero);
        // 0x6D (auto-play on) and 0x6E (auto-play off) are mutually exclusive, depending on
        // whether AUTO_PLAY is active.
        menu.findItem(0x6D).setVisible(hasHero && !game.hasGameMode(GameMode.AUTO_PLAY));
        menu.findItem(0x6E).setVisible(hasHero && game.hasGameMode(GameMode.AUTO_PLAY));
        // show the menu item for creating a new character
        final MenuItem createCharacter = menu.findItem(0x6a);
        final int characterCount = gameState.getPlayerCharacters().size();

        createCharacter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        createCharacter.setVisible(!isGameActive && isInitialized);
        final MenuItem selectCharacter = menu.findItem(0x6b);

        // With two or more characters the select item is forced into the action bar; with fewer it
        // is hidden by the next line anyway.
        selectCharacter.setShowAsAction(characterCount >= 2 ?
                MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        selectCharacter.setVisible(!isGameActive && gameState.getPlayerCharactersCount() >= 2);
        // show the hall-of-fame only if at least one character was already lost
        menu.findItem(0x6c).setVisible(!isGameActive && !gameState.getHallOfFameCharacters().isEmpty());
        // if there is no hero, this call would throw an exception
        menu.findItem(0x6f).setVisible(hasHero && !hero.canAutoAdvanceLevel() && hero.getLevel() < hero.getLevelForXp());

        // hide the menu options for tutorial and level reset
        menu.findItem(0x6).setVisible(false);
        // 0x70 is reset tutorial (112) and 0x72 is reset level (114).
        menu.findItem(0x70).setVisible(false);
        menu.findItem(0x72).setVisible(false);

        return success;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a game present it is passed to SimpleConsumer(10); the title music resumes only
        // when isGameRunning is false.
        Optional.ofNullable((DungeonCrawlGame) RegistryImpl.engine).ifPresent(new SimpleConsumer(10));

        if (null != musicPlayer && !isGameRunning()) {
            musicPlayer.play();
        }
    }

    /**
     * Stores the current game state
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only a game with a loaded map is saved, and mode 1 keeps this save local.
        if (null != RegistryImpl.engine && null != ((DungeonCrawlGame) RegistryImpl.engine).getMap()) {
            // auto-save game when the activity gets suspended
            autoSave(1);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // ensure the game is available
        getGame();

        // remove all the notifications the app may have set on exit
        final NotificationPermissionHelper notifications = this.notificationHelper;

        try {
            // The notification manager comes from the helper's activity; cancelAll removes the
            // reminders finish() scheduled, and failures are only logged.
            final NotificationManager notificationManager = (NotificationManager) notifications.handler.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null != notificationManager) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            Log.w(NotificationPermissionHelper.class.getSimpleName(), "Failed cancelling the notifications", e);
        }

        // refresh the main menu
        invalidateOptionsMenuSafely();

        // Registered once per activity instance; the launchers are used by the menu and result handlers.
        registerForActivityResults();
    }

    /**
     * Called on the UI thread once the game is over, i.e. the hero died: the menu follows the new
     * game state
     */
    public void onGameOver() {
        // Invalidating makes onPrepareOptionsMenu run again, so hero-dependent items such as
        // level-up and auto-play follow the ended game.
        invalidateOptionsMenuSafely();
    }

    /**
     * Is the player signed in to Google Play games?
     *
     * @return true if an account is signed in
     */
    public final boolean isSignedIn() {
        return null != signedInAccount;
    }

    public final void autoSave(final int autoSaveMode) {
        try {
            // A failed save is logged and never thrown, so lifecycle callers continue; System.gc
            // is only requested after a successful save.
            saveGame(autoSaveMode);

            System.gc();
        } catch (Exception e) {
            AppUtils.logError(this, "Could not save the game", e);
        }
    }

    /**
     * Load and initialize the game and start the game thread
     */
    @Override
    public final void run() {
        final var game = (DungeonCrawlGame) getGame();

        // A running game is stopped before its state is re-initialized below.
        if (isGameRunning()) {
            game.stop();
        }

        try {
            // determine if a new game must be initialized
            final boolean newGame = null == game.getHeroSprite() || null == gameState.getSelectedCharacter()
                    || !((PlayerCharacter) game.getHeroSprite().getCharacter()).isAlive()
                    || !((PlayerCharacter) game.getHeroSprite().getCharacter()).getId().equals(gameState.getSelectedCharacter().getId());

            // Example: the hero exists, is alive and has the selected character's id, so only the
            // level is re-initialized; no hero, a dead hero or a different selection leads to the
            // new-game path.
            if (!newGame) {
                game.initLevel();
            } else {
                // null means no character exists yet, which opens character creation and returns
                // without starting the loop.
                final PlayerCharacter selectedCharacter = gameState.determineSelectedCharacter();

                if (selectedCharacter == null) {
                    // if the player has not yet created a character, start the character creation UI
                    final Intent intent = new Intent(this, DungeonCrawlNewCharacterActivityFree.class);

                    newCharacterLauncher.launch(intent);

                    return;
                } else {
                    // select the character if not yet done
                    gameState.setSelectedCharacter(selectedCharacter);

                    // restore the game state for the selected character if available
                    byte[] encodedState = gameState.getSaveGameFor(selectedCharacter);

                    // A stored snapshot is restored into the existing game object and the selected
                    // character is reattached to the hero; without one a new game starts at level
                    // 0.
                    if (null != encodedState && encodedState.length > 0) {
                        AppUtils.deserializeGzipInto(encodedState, (GameSerializable) getGame());
                        game.getHeroSprite().setCharacter(selectedCharacter);
                        game.initGame(selectedCharacter);
                    } else {
                        game.newGame(0, selectedCharacter);
                    }
                }
            }

            // reset the ad click flag
            getSettings().setBoolean("AdClicked", false);

            // start the game loop
            if (null == gameThread || !gameThread.isAlive()) {
                // The game itself is the Runnable of the loop thread.
                gameThread = new Thread(game);
                gameThread.start();
            }
            // refresh the main menu
            invalidateOptionsMenuSafely();
        } catch (final Exception e) {
            // Exceptions show an alert and return to the main menu; Errors such as
            // OutOfMemoryError go to showCriticalError instead.
            AppUtils.logError(this, "Could not initialize the game", e);

            DialogHelper.showAlertOnUiThread(this, getString(R.string.title_error), getString(R.string.msg_couldNotInitialize) + e);
            // show the main menu if the level could not be loaded
            mainMenuAction.run();
        } catch (final Error e) {
            showCriticalError(e);
        }
    }

    /**
     * Stores the art style chosen in the welcome dialog
     *
     * @param isPixelArt true if the pixel art style was chosen
     */
    private void storeStyleChoice(final AtomicBoolean isPixelArt) {
        // The stored value is read before it is overwritten so the method can tell whether the
        // choice changed; picking the stored style again keeps the activity running.
        final boolean isPixelArtStyle = getSettings().preferences.getBoolean("RetroStyleTiles", false);

        getSettings().setBoolean("RetroStyleTiles", isPixelArt.get());
        if (isPixelArt.get() != isPixelArtStyle) {
            // commit() writes synchronously, so the preferences are on disk before the activity
            // restarts.
            getSettings().preferences.edit().commit();
            // if the pixel art style was switched, we must explicitly restart for the changes to take effect
            ErrorReporter.restartActivity(this);
        }
    }

    private void titleSignIn(View view) {
        // run the action directly if possible, otherwise queue it
        GameActionRunnable gameActionRunnable = new GameActionRunnable(this, 1);

        // Runs the sign-in action with selector 1 at once when an account is present, otherwise
        // queues it in pendingActions.
        if (null != signedInAccount) {
            gameActionRunnable.run();
        } else {
            pendingActions.add(gameActionRunnable);
            Log.w("c", "Could not start sign in process because the activity result launcher is not set. Was the game correctly configured?");
        }
    }

    private void titleAchievements(View view) {
        // run the action directly if possible, otherwise queue it
        GameActionRunnable gameActionRunnable = new GameActionRunnable(this, 0);

        // Same pattern as titleSignIn with selector 0, the selector the achievements menu item
        // uses too.
        if (null != signedInAccount) {
            gameActionRunnable.run();
        } else {
            pendingActions.add(gameActionRunnable);
            Log.w("c", "Could not start sign in process because the activity result launcher is not set. Was the game correctly configured?");
        }
    }

    /**
     * Shows the dialog for the daily bonus
     *
     * @param bonusDay the day for which the bonus is shown
     */
    private void buildDailyBonusDialog(final DailyLoginBonusDialog dailyLoginBonusDialog, final int bonusDay) {
        // The dialog uses the same theme wrapper as the other dialogs of this class.
        final View dailyBonusView = View.inflate(this, R.layout.daily_bonus_view, null);
        final AlertDialog dailyBonusDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, DialogHelper.themeOverride)
        ).setView(dailyBonusView).create();
        // One card per day from 1 to the number of defined bonuses; a day without data is skipped.
        final int maximumDailyBonusDay = DailyLoginBonusData.getDailyBonuses().size();
        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        // create views for all daily bonus cards
        final ViewGroup parent = (LinearLayout) dailyBonusView.findViewById(R.id.bonusList);

        for (int i = 1; i <= maximumDailyBonusDay; ++i) {
            final DailyLoginBonusData dailyBonusData = DailyLoginBonusData.forDay(i);

            if (null != dailyBonusData) {
                final CardView dailyBonusCard = (CardView) layoutInflater.inflate(R.layout.daily_bonus_card, parent, false);
                final LayoutItem bonusCardView = new LayoutItem(this);

                bonusCardView.setContent(dailyBonusCard);
                final var dayName = (TextView) bonusCardView.findViewById(R.id.day);

                dayName.setText(getString(R.string.label_dayN, dailyBonusData.getDay()));
                // The image is set only when a GameDataLoader is registered and the drawable name
                // resolves to a non-zero id; otherwise the card keeps its layout's default image.
                if ((GameDataLoader) ServiceLocator.instance.services.get(GameDataLoader.class) != null) {
                    // load the image only if the resource manager is available
                    final var dailyBonusImage = (ImageView) bonusCardView.findViewById(R.id.bonusImage);
                    final int imageResId = BaseActivity.getResourceId(this, dailyBonusData.getImageName(), "drawable");

                    if (imageResId != 0) {
                        dailyBonusImage.setImageResource(imageResId);
                    }
                }
                final var dailyBonusName = (TextView) bonusCardView.findViewById(R.id.bonusName);
                final Item dailyItem = Item.createFrom(dailyBonusData.getItemName());

                // The label is the amount followed by the localized item name, e.g. an amount of 5
                // gives "5 " plus the name.
                dailyBonusName.setText(dailyBonusData.getAmount() + " " + dailyItem.getL10NName());
                // avoid selecting the cards
                bonusCardView.setEnabled(false);
                // Only the card for bonusDay is checked, and disabled cards keep the player from
                // changing that.
                bonusCardView.setChecked(i == bonusDay);
                parent.addView(bonusCardView);
                if (i == bonusDay) {
                    final View scrollView = (ScrollView) dailyBonusView.findViewById(R.id.bonusScrollView);

                    // Posting defers the scroll until the hierarchy has been laid out, when the
                    // card's position inside the scroll view is known.
                    scrollView.post(new DeferredViewAction(0, scrollView, bonusCardView));
                }
            }
        }

        // add a button for collecting the bonus and closing the dialog
        ((Button) dailyBonusView.findViewById(R.id.collectButton)).setOnClickListener(
                view -> DailyLoginBonusDialog.onCollectBonusClick(bonusDay, this, dailyBonusDialog, view)
        );

        // do not allow closing the dialog unless the collect button was pressed
        dailyBonusDialog.setCancelable(false);
        dailyBonusDialog.setCanceledOnTouchOutside(false);
        // display the dialog for collecting the bonus
        try {
            // show throws BadTokenException when the activity's window is no longer valid; it is
            // logged and the method continues.
            dailyBonusDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.w(DailyLoginBonusDialog.class.getSimpleName(), "Can't display login dialog", e);
        }

        if (null != dailyBonusDialog.getWindow()) {
            dailyBonusDialog.getWindow().setBackgroundDrawableResource(R.drawable.view_border);
        }
    }

    private void disableStartButtonNow() {
        // The Optional skips the call while startButton is still null.
        Optional.ofNullable(startButton).ifPresent(GameActivity::disableButton);
    }

    private static void disableButton(ImageButtonExt imageButton) {
        imageButton.setEnabledAndClickable(false);
    }

    private void enableStartButtonNow() {
        Optional.ofNullable(startButton).ifPresent(GameActivity::enableButton);
    }

    private static void enableButton(ImageButtonExt imageButton) {
        imageButton.setEnabledAndClickable(true);
    }

    private void initResourcesNow() {
        final GameDataLoader resourceManager = ((DungeonCrawlGame) getGame()).getResourceManager();

        synchronized (resourceManager) {
            try {
                // Data, sounds and images load in this order with a timing log each; loaded
                // becomes true only if all three succeed, so after a failure
                // checkAndFinishGameInitialization keeps waiting.
                System.gc();

                final long gameDataStart = System.currentTimeMillis();

                resourceManager.loadGameData();
                Log.i(GameDataLoader.class.getSimpleName(), "Loaded game data in " + (System.currentTimeMillis() - gameDataStart) + "ms");

                final long soundsStart = System.currentTimeMillis();

                resourceManager.loadSounds();
                Log.i(GameDataLoader.class.getSimpleName(), "Loaded sounds in " + (System.currentTimeMillis() - soundsStart) + "ms");

                final long imagesStart = System.currentTimeMillis();

                resourceManager.loadImages();
                Log.i(GameDataLoader.class.getSimpleName(), "Loaded images in " + (System.currentTimeMillis() - imagesStart) + "ms");
                resourceManager.loaded = true;
            } catch (Throwable e) {
                AppUtils.logError(resourceManager.game.getContext(), "Could not initialize the game resources", e);
                System.gc();
            }
        }
        // Called outside the lock and also after a failure; with loaded still false it returns
        // without effect.
        checkAndFinishGameInitialization();
    }

    private void queueAchievementPosts(final ArrayList<String> achievements) {
        // Posting happens only with a signed-in account; otherwise the list is dropped.
        final LeaderboardManager leaderboardManager = leaderboards;

        if (null != leaderboardManager.activity.signedInAccount) {
            // The copy is shuffled so the caller's list keeps its order.
            final var achievementShuffle = new ArrayList<>(achievements);

            Collections.shuffle(achievementShuffle);

            final Handler handler = new Handler(Looper.getMainLooper());

            // Every third post raises the delay by 100000 ms: seven achievements are posted at 0,
            // 0, 0, 100 s, 100 s, 100 s and 200 s, all on the main looper.
            int delay = 0;
            int count = 0;

            for (final String achievementId : achievementShuffle) {
                handler.postDelayed(
                        new LeaderboardRunnable(leaderboardManager, achievementId, 1),
                        delay
                );
                ++count;
                // increase the delay after every third request
                if (count % 3 == 0) {
                    delay += 100_000;
                }
            }
        }
    }

    private void reloadGameStateIfEmpty() {
        // Nothing happens while the state holds data; an empty state runs DialogHost 6 on the UI
        // thread and starts the same minimum-priority task with selector 3 that createGame starts.
        if (gameState.isEmpty()) {
            DialogHelper.runOnUiThread(new DialogHost(this, 6), this);

            final Thread thread = new Thread(new DialogHost(this, 3));

            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * Called when the character creation has finished
     *
     * @param result the result of the character creation
     */
    private void onNewCharacterResultImpl(final ActivityResult result) {
        final var state = gameState;
        final int resultCode = result.getResultCode();

        // OK without data, and any code other than OK or CANCELED, leave everything unchanged.
        if (resultCode == RESULT_OK) {
            final Intent data = result.getData();

            if (null != data) {
                try {
                    // store the newly created character and make it the selected one
                    final PlayerCharacter newCharacter = (PlayerCharacter) AppUtils.deserializeGzip(
                            Base64.decode(data.getStringExtra("character"), Base64.DEFAULT)
                    );

                    // The character is added, selected and saved with mode 1 before startGame
                    // runs, so it is stored locally before the game starts.
                    state.addCharacter(newCharacter);
                    state.setSelectedCharacter(newCharacter);
                    saveGame(1);
                    startGame(null);
                    return;
                } catch (final Exception ex) {
                    // Failures are logged and end the handler without returning to the main menu.
                    Log.e("j", "Could not (de)serialize character", ex);
                    return;
                }
            }
        }
        if (resultCode == RESULT_CANCELED) {
            // cancelled character creation: return to the main menu
            showMainMenu();
        }
    }

    /**
     * Called when the character screen has finished
     *
     * @param result the result of the character screen
     */
    private void handleEquipmentResultImpl(final ActivityResult result) {
        // Any result other than OK keeps the hero unchanged.
        if (result.getResultCode() == RESULT_OK) {
            final Intent data = result.getData();

            // store the modified character
            if (null != data && null != ((DungeonCrawlGame) getGame()).getHeroSprite()) {
                // The extra holds a gzip byte array; setGame attaches the new character object to
                // the running game.
                try {
                    ((DungeonCrawlGame) getGame()).getHeroSprite().setCharacter(
                            (PlayerCharacter) AppUtils.deserializeGzip(
                                    data.getByteArrayExtra("character")
                            )
                    );
                    ((DungeonCrawlGame) getGame()).getHeroSprite().getCharacter().setGame(((DungeonCrawlGame) getGame()));
                } catch (final Exception ex) {
                    AppUtils.logError(this, "Could not deserialize character", ex);
                }
                // if the equipment was changed, queue an action for the hero
                if (isGameRunning() && data.getBooleanExtra("didChangeEquipment", false)) {
                    // MultiAction with selector 2 is queued only while the game runs and the
                    // screen reported changed equipment, even if deserialization above failed.
                    final CreatureSprite heroSprite = ((DungeonCrawlGame) getGame()).getHeroSprite();

                    heroSprite.addQueuedAction(new MultiAction(2, heroSprite));
                }
                invalidateOptionsMenuSafely();
            }
        }
    }

    /**
     * Called when the settings screen has finished
     *
     * @param result the result of the settings screen
     */
    private void handleSettingsResultImpl(final ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // reload the settings
            applyGameSettings(((DungeonCrawlGame) getGame()));

            // check whether we must restart the activity for the game to reflect the changes in settings
            final boolean isPixelArtStyle = getSettings().preferences.getBoolean("RetroStyleTiles", false);
            // Example: turning pixel art on stores true while the loaded resources still have
            // retroStyleTiles false, so the activity restarts.
            boolean doReloadForTileStyleChange = ((DungeonCrawlGame) getGame()).getResourceManager().retroStyleTiles != isPixelArtStyle;
            // restart if the font has changed
            boolean doReloadForFontScalingChange = !Integer.valueOf(DungeonCrawlApplication.getThemeForFont(getSettings().getInt("Font", 0))).equals(DialogHelper.themeOverride);
            // restart if the vibration setting has changed
            boolean doReloadForVibrationChange = getSettings().preferences.getBoolean("VibrationActive", false) != (((DungeonCrawlGame) getGame()).getSoundManager().vibrationStrength != 0);
            // restart if the drawing acceleration setting has changed
            boolean doReloadForAccelerationSettingChange = getSettings().preferences.getBoolean(Preference2.USE_HARDWARE_ACCELERATION.key, (Boolean) Preference2.USE_HARDWARE_ACCELERATION.defaultValue) != ((DungeonCrawlGame) getGame()).getScreen().useHardwareAcceleration;

            // Any of the four differences restarts the activity; settings applied above by
            // applyGameSettings need no restart.
            if (doReloadForTileStyleChange || doReloadForFontScalingChange || doReloadForAccelerationSettingChange || doReloadForVibrationChange) {
                // restart the activity to reload the game
                ErrorReporter.restartActivity(this);
            }
            // update the volume of the background music
            updateMusicVolume();
        }
    }

    /**
     * Called when the result from the character screen is received
     *
     * @param result the activity result for the character screen
     */
    private void handleCharacterDeserialized(final ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            final Intent data = result.getData();

            if (null != data) {
                // store the modified character
                if (null != ((DungeonCrawlGame) getGame()).getHeroSprite()) {
                    try {
                        ((DungeonCrawlGame) getGame()).getHeroSprite().setCharacter((PlayerCharacter) AppUtils.deserializeGzip(data.getByteArrayExtra("character")));
                        ((DungeonCrawlGame) getGame()).getHeroSprite().getCharacter().setGame(((DungeonCrawlGame) getGame()));
                    } catch (final Exception ex) {
                        AppUtils.logError(this, "Could not deserialize character", ex);
                    }
                }

                // ask the user for the permission to show notifications, if needed
                final NotificationPermissionHelper notifications = this.notificationHelper;
                // The task with selector 10 starts on a new thread at once when permission is
                // granted; otherwise a dialog asks first.
                final NotificationPermissionTask notificationTask = new NotificationPermissionTask(notifications, 10);

                // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); on
                // older versions no task is started here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    final GameActivity activity = notifications.handler;
                    final String message = BaseActivity.getCachedString(activity, R.string.msg_requestNotificationPermission);

                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        new Thread(notificationTask).start();
                    } else {
                        final NotificationPermissionCallback callback = new NotificationPermissionCallback(activity, notificationTask);

                        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);

                        final DialogClickAction clickAction = new DialogClickAction(0, callback);
                        // The dialog has an empty title and the cached permission message; its
                        // button action wraps the callback that holds the task.
                        final x5.b_2 permissionDialog = DialogHelper.buildAlertDialog(activity, "", message);

                        permissionDialog.f(clickAction);
                        permissionDialog.a().show();
                    }
                }
            }
        }
    }

    private static int compareByLevelDescending(PlayerCharacter character1, PlayerCharacter character2) {
        // Negating gives descending order: levels 5 and 3 give -compare(5, 3) = -1, so level 5
        // sorts first.
        return -Integer.compare(character1.getLevel(), character2.getLevel());
    }

    private static int compareByXpLevel(PlayerCharacter character1, PlayerCharacter character2) {
        // Same descending order, but by the level the character's experience allows rather than
        // its current level.
        return -Integer.compare(character1.getLevelForXp(), character2.getLevelForXp());
    }

    private void showHallOfFameCharacter(PlayerCharacter character) {
        showCharacterDetails(character, false);
    }

    private static boolean isNotExcludedId(String id) {
        // Returns false only for that exact string; null yields true because equals is called on
        // the literal.
        return !"YOUR_ACHIEVEMENT_ID".equals(id);
    }

    private void showRankChanged(String message) {
        DialogHelper.showStyledToast(this, message, Toast.LENGTH_LONG);
    }

    private static void notifyQuestsIfNeeded(NotificationPermissionHelper notifications, DungeonCrawlGame game) {
        final QuestManager questManager = game.getQuestsHandler();
        // Without a hero the result is false; otherwise the filtered quests are mapped for the
        // hero and anyMatch stops at the first match.
        final HeroSprite hero = questManager.game.getHeroSprite();

        // check if there are any quests available
        final boolean isAnyQuestAvailable = null != hero && ((List<?>) QuestData.getLevelValues().values().stream()
                .filter(new QuestSpriteFilter(questManager, 0))
                .collect(Collectors.toList()))
                .stream()
                .map(new DispatchFunction2(hero, 3))
                .anyMatch(new SpriteFilterPredicate(15));

        // Only an available quest schedules the reminder; 7200000 ms is two hours.
        if (isAnyQuestAvailable) {
            // schedule a notification for quests in two hours
            final GameActivity activity = notifications.handler;

            try {
                final NotificationBuilder builder = new NotificationBuilder(activity);

                builder.channelId = "QuestNotifications";
                builder.activityClass = activity.getClass();
                builder.notificationId = 2;
                builder.iconId = R.drawable.notification_icon;
                builder.title = BaseActivity.getCachedString(activity, R.string.title_newQuest);
                builder.text = BaseActivity.getCachedString(activity, R.string.msg_newQuest);
                NotificationScheduler.schedule(activity, builder.build(), 2, 7200000L);
            } catch (Exception e) {
                Log.w(NotificationPermissionHelper.class.getSimpleName(), "Could not schedule notification", e);
            }
        }
    }

    private void selectHallOfFame(String characterName, Integer index) {
        // The first hall-of-fame character whose toString equals the chosen name goes to
        // ActionConsumer selector 7; with no match nothing happens.
        gameState.getHallOfFameCharacters().stream()
                .filter(new DispatchingPredicate(characterName, 11))
                .findFirst().ifPresent(new ActionConsumer(this, 7));
    }

    private static boolean matchesCharacterName(String name, PlayerCharacter character) {
        // Matching uses toString; when two characters have equal text, the stream's findFirst
        // takes the first in list order.
        return name.equals(character.toString());
    }

    private static boolean isHallOfFameCharacterNamed(String name, PlayerCharacter character) {
        return name.equals(character.toString());
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static boolean isDifferentLevel(DungeonCrawlGame game, Integer level) {
        return game.getLevel() != level;
    }

    /**
     * The level arrives as text from the selection dialog and is parsed to the integer key of the
     * serialized levels; non-numeric text throws NumberFormatException.
     */
    private void resetLevel(DungeonCrawlGame game, String level, Integer index) {
        // remove the level from the cache
        game.getSerializedMapLevels().remove(Integer.parseInt(level));
        // show message
        DialogHelper.showStyledToast(this, getString(R.string.msg_levelReset, level), Toast.LENGTH_SHORT);
    }

    private void showReviveCharacterDialog(PlayerCharacter player) {
        reviveCharacter(player);
    }

    private static void doNothing() {
    }

    private void onBackPressedNow() {
        // Returns to the main menu first, then saves with mode 2, so leaving the game stores the
        // state and may upload it.
        mainMenuAction.run();
        // save the game
        autoSave(2);
    }

    private void selectCharacterNow(String characterName, Integer index) {
        final GameStateHolder state = gameState;
        final PlayerCharacter selectedCharacter = (PlayerCharacter) state.getPlayerCharacters().stream()
                .filter(new DispatchingPredicate(characterName, 10))
                .findFirst().orElse(null);

        state.setSelectedCharacter(selectedCharacter);
        // The selected character is formatted into the message before the game starts with it.
        DialogHelper.showStyledToast(this, getString(R.string.msg_characterSelected, selectedCharacter), Toast.LENGTH_LONG);
        // start the game with the selected character
        startGame(null);
    }

    private static void removeHeroSprite(DungeonCrawlTileMap map) {
        map.setHeroSprite(null);
    }

    private static void refreshGameScreen(DungeonCrawlGame game) {
        game.getScreen().renderFrame();
    }

    private void handleReviewError(Exception exception) {
        Log.w("j", "Error starting the app review flow.", exception);
        super.showUserRatingDialog();
    }

    private void handleReviewResult(ReviewManager reviewManager, Task<ReviewInfo> result) {
        // On success the review flow launches; addOnCompleteListener fires on success and failure
        // alike, while the failure listener runs only on failure. A failed request falls back to
        // the base rating dialog.
        if (result.isSuccessful()) {
            final ReviewInfo reviewInfo = result.getResult();
            final Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            final ShopCallback onFinished = new ShopCallback(this, 3);

            flow.addOnCompleteListener(onFinished);

            final ShopCallback onFailure = new ShopCallback(this, 4);

            flow.addOnFailureListener(onFailure);
        } else {
            super.showUserRatingDialog();
            Log.w("j", "Error starting the app review flow.", result.getException());
        }
    }

    private void onReviewFinished(Task flow) {
        Log.i("j", "App review flow finished.");
        // Storing "ratingAppUserDontAsk" records that the review flow finished.
        getSettings().setBoolean("ratingAppUserDontAsk", true);
    }

    /**
     * switch to regular style art
     */
    public static void selectRegularStyle(ImageButtonExt regular, ImageButtonExt pixelArt, AtomicBoolean isPixelArt, View view) {
        // Green marks the chosen style and gray the other; the shared flag changes together with
        // the colours.
        regular.setBackgroundColor(Color.GREEN);
        pixelArt.setBackgroundColor(Color.GRAY);
        isPixelArt.set(false);
    }

    /**
     * switch to pixel art
     */
    public static void selectPixelStyle(ImageButtonExt regular, ImageButtonExt pixelArt, AtomicBoolean isPixelArt, View view) {
        regular.setBackgroundColor(Color.GRAY);
        pixelArt.setBackgroundColor(Color.GREEN);
        isPixelArt.set(true);
    }

    /**
     * Public static forwarders from here on let helper objects that hold an activity reach the
     * private methods; each passes its arguments on unchanged.
     */
    public static void saveStyleChoice(GameActivity activity, AtomicBoolean isPixelArt, DialogInterface dialog, int which) {
        activity.storeStyleChoice(isPixelArt);
    }

    public static void onTitleSignInClicked(GameActivity activity, View view) {
        activity.titleSignIn(view);
    }

    public static void onTitleAchievementsClicked(GameActivity activity, View view) {
        activity.titleAchievements(view);
    }

    /**
     * Builds and shows the bonus dialog on the calling thread, which
     * checkAndFinishGameInitialization arranges to be the UI thread.
     */
    public static void showDailyBonusDialog(GameActivity activity, DailyLoginBonusDialog dailyLoginBonusDialog, int bonusDay) {
        activity.buildDailyBonusDialog(dailyLoginBonusDialog, bonusDay);
    }

    public static void disableStartButton(GameActivity activity) {
        activity.disableStartButtonNow();
    }

    public static void enableStartButton(GameActivity activity) {
        activity.enableStartButtonNow();
    }

    /**
     * Runs initResourcesNow on the caller's thread, including its blocking loads and the final
     * initialization check.
     */
    public static void initResourcesInBackground(GameActivity activity) {
        activity.initResourcesNow();
    }

    public static void postAchievements(GameActivity activity, ArrayList<String> achievements) {
        activity.queueAchievementPosts(achievements);
    }

    public static void reloadIfGameStateEmpty(GameActivity activity) {
        activity.reloadGameStateIfEmpty();
    }

    /**
     * True for every id except the one string isNotExcludedId rejects.
     */
    public static boolean isIncludedId(String id) {
        return isNotExcludedId(id);
    }

    public static void scheduleQuestNotificationIfNeeded(NotificationPermissionHelper notifications, DungeonCrawlGame game) {
        notifyQuestsIfNeeded(notifications, game);
    }

    public static void onNewCharacterResult(GameActivity activity, ActivityResult activityResult) {
        activity.onNewCharacterResultImpl(activityResult);
    }

    public static void onCharacterDeserialized(GameActivity activity, ActivityResult activityResult) {
        activity.handleCharacterDeserialized(activityResult);
    }

    public static void onEquipmentResult(GameActivity activity, ActivityResult activityResult) {
        activity.handleEquipmentResultImpl(activityResult);
    }

    public static void onSettingsResult(GameActivity activity, ActivityResult activityResult) {
        activity.handleSettingsResultImpl(activityResult);
    }

    /**
     * Descending by current level, for use as a comparator.
     */
    public static int compareByLevel(PlayerCharacter character1, PlayerCharacter character2) {
        return compareByLevelDescending(character1, character2);
    }

    /**
     * Descending by the level the experience allows.
     */
    public static int compareByLevelForXp(PlayerCharacter character1, PlayerCharacter character2) {
        return compareByXpLevel(character1, character2);
    }

    public static boolean matchesHallOfFameCharacter(String name, PlayerCharacter character) {
        return isHallOfFameCharacterNamed(name, character);
    }

    public static boolean matchesPlayerCharacter(String name, PlayerCharacter character) {
        return matchesCharacterName(name, character);
    }

    public static void onHallOfFameCharacterFound(GameActivity activity, PlayerCharacter character) {
        activity.showHallOfFameCharacter(character);
    }

    public static void onHallOfFameSelected(GameActivity activity, String characterName, Integer index) {
        activity.selectHallOfFame(characterName, index);
    }

    public static void onCharacterSelected(GameActivity activity, String characterName, Integer index) {
        activity.selectCharacterNow(characterName, index);
    }

    public static void onLeaderboardRankChanged(GameActivity activity, String message) {
        activity.showRankChanged(message);
    }

    public static void onNotEnoughGemsDialogClick(DialogInterface dialog, int which) {
        dismissDialog(dialog, which);
    }

    /**
     * True when the given level differs from the game's current level.
     */
    public static boolean isNotCurrentLevel(DungeonCrawlGame game, Integer level) {
        return isDifferentLevel(game, level);
    }

    /**
     * Forwards a chosen level to resetLevel; index is passed along as given.
     */
    public static void onLevelToResetSelected(GameActivity activity, DungeonCrawlGame game, String level, Integer index) {
        activity.resetLevel(game, level, index);
    }

    public static void onReviveConfirmed(GameActivity activity, PlayerCharacter character) {
        activity.showReviveCharacterDialog(character);
    }

    /**
     * Declining a revival changes nothing.
     */
    public static void onReviveDeclined() {
        doNothing();
    }

    public static void onBackButton(GameActivity activity) {
        activity.onBackPressedNow();
    }

    /**
     * Clearing the map's hero sprite is how showMainMenu removes a dead hero from the map.
     */
    public static void clearHeroSprite(DungeonCrawlTileMap map) {
        removeHeroSprite(map);
    }

    /**
     * Renders one frame of the game screen.
     */
    public static void onResumeGame(DungeonCrawlGame game) {
        refreshGameScreen(game);
    }

    public static void startReviewFlow(GameActivity activity, ReviewManager reviewManager, Task<ReviewInfo> result) {
        activity.handleReviewResult(reviewManager, result);
    }

    public static void onReviewFlowFinished(GameActivity activity, Task flow) {
        activity.onReviewFinished(flow);
    }

    public static void onReviewFlowFailed(GameActivity activity, Exception exception) {
        activity.handleReviewError(exception);
    }

    /**
     * Subclasses decide how messages appear; reviveCharacter and the auto-play menu item call it
     * when gems are short.
     */
    public abstract void showMessageDialog(Activity activity, String title, String message);
}
