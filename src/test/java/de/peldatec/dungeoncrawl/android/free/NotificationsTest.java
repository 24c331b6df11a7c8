package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import main.GameActivity;

/**
 * Reminder notifications: leaving the game schedules them, the alarm posts them, the next
 * start removes them; the notification permission request after the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** Shop, quest and daily bonus reminders after leaving; a tap opens the game; the next start removes them. */
    @Test
    public void leavingTheGameSchedulesRemindersThatTheNextStartRemoves() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        GameHarness.descend(game);
        final GameActivity activity = game.getContext();

        leaveTheApp(activity);

        final Map<Integer, Long> delays = fireAlarms(activity);
        assertEquals(14400000L, delays.get(1), 60000L);
        assertEquals(7200000L, delays.get(2), 60000L);
        assertEquals(3, delays.size());

        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("New offers", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New quest", shadowOf(manager).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Daily bonus", shadowOf(manager).getNotification(3).extras.getString(Notification.EXTRA_TITLE));
        final Intent tap = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(DungeonCrawlGameActivityFree.class.getName(), tap.getComponent().getClassName());

        GameHarness.close();
        GameHarness.launch();
        assertEquals(0, manager.getActiveNotifications().length);
    }

    /**
     * The daily bonus reminder comes at midnight only if today's bonus is taken; without a
     * hero in a level with a quest there is no quest reminder.
     */
    @Test
    public void bonusReminderOnlyAfterTodaysBonusAndQuestReminderOnlyWithAQuest() {
        GameActivity activity = GameHarness.launch();
        activity.gameState.setLastLogin(LocalDate.now().minusDays(1));
        shadowOf(activity).clickMenuItem(99);
        assertEquals(1, fireAlarms(activity).size());
        GameHarness.close();

        activity = GameHarness.play("Ben").getContext();
        activity.gameState.setLastLogin(LocalDate.now());
        final long untilMidnight = Duration.between(LocalDateTime.now(), LocalDate.now().atTime(LocalTime.MAX)).toMillis();
        leaveTheApp(activity);
        final Map<Integer, Long> delays = fireAlarms(activity);
        assertNull(delays.get(2));
        assertEquals(untilMidnight, delays.get(3), 60000L);
    }

    /** Back from the shop the game explains and asks for the permission; granted, the notification task runs. */
    @Test
    public void backFromTheShopTheGameAsksForThePermission() throws Exception {
        final DungeonCrawlGame game = GameHarness.play("Cy");
        final GameActivity activity = game.getContext();

        leaveShop(game);
        assertTrue(textOf(GameHarness.showingDialog()).contains("Allow notifications"));
        GameHarness.showingDialog().findViewById(android.R.id.button1).performClick();
        GameHarness.idle();
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PERMISSION, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(GameHarness.waitFor(NotificationsTest::taskRan));
    }

    /** With the permission granted nothing is asked and the task runs; refused, it does not. */
    @Test
    public void notificationTaskRunsOnlyWithThePermission() throws Exception {
        final DungeonCrawlGame game = GameHarness.play("Dee");
        final GameActivity activity = game.getContext();

        leaveShop(game);
        GameHarness.showingDialog().findViewById(android.R.id.button1).performClick();
        GameHarness.idle();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {PERMISSION}, new int[] {PackageManager.PERMISSION_DENIED});
        GameHarness.idle();
        assertFalse(taskRan());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        leaveShop(game);
        assertNull(GameHarness.showingDialog());
        assertTrue(GameHarness.waitFor(NotificationsTest::taskRan));
    }

    /** Back during the game and Yes: the player leaves the app. */
    private static void leaveTheApp(final GameActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHarness.idle();
        GameHarness.showingDialog().findViewById(android.R.id.button1).performClick();
        GameHarness.idle();
        assertTrue(activity.isFinishing());
    }

    /** The player trades with the shop and leaves it; its result comes back to the game. */
    private static void leaveShop(final DungeonCrawlGame game) {
        final GameActivity activity = game.getContext();
        final Point2 heroAt = game.getHeroSprite().getTileLocation();

        DungeonCrawlGame.queueGameActionFor(game, MenuAction.TRADE, heroAt);
        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        final Activity shop = Robolectric.buildActivity(DungeonCrawlShopActivityFree.class, started.intent).setup().get();
        GameHarness.answerDialogs();
        // Back finishes the shop (it is no task root in the app)
        shop.finish();
        shadowOf(activity).receiveResult(started.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        GameHarness.idle();
    }

    /** Fires every scheduled alarm and returns the delay of each, by notification id. */
    private static Map<Integer, Long> fireAlarms(final Activity activity) {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        final Map<Integer, Long> delays = new HashMap<>();

        for (final ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            delays.put(shadowOf(alarm.operation).getRequestCode(), alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
            alarms.fireAlarm(alarm);
        }
        GameHarness.idle();
        return delays;
    }

    private static boolean taskRan() {
        return ShadowLog.getLogsForTag("NotificationPermissionHelper").stream().anyMatch(log -> log.msg.contains("Requested the notification permission"));
    }

    private static String textOf(final android.app.Dialog dialog) {
        return MenuJobsTest.textOf(dialog.getWindow().getDecorView());
    }
}
