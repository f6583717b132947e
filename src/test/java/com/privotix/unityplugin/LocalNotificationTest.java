/*
 * Drives one local notification from alarm to relaunch under Robolectric: a broadcast to
 * PushNotifacationAlarmReceiver plays the alarm firing, the receiver starts
 * PushNotifacationAlarmService, and the service posts the notification under the id given in the
 * TYPE extra. The test then sends the notification's content and delete PendingIntents, and a bare
 * click broadcast, and checks which of them start SplashActivity and what bundle they carry.
 * Broadcasts and PendingIntent sends only take effect once the main looper is idled, so each step
 * idles before it reads the shadow's queues of started services or activities.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** B10: an alarm's local notification, and its click relaunching the game. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void alarmPostsTheNotificationWhoseClickRelaunchesTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The "name" key is what the relaunch intent must carry back inside its BUNDLE extra.
        bundle.putString("name", "daily_reward");
        // The TYPE extra, 3 here, comes back as the notification id read by getNotification(3)
        // below.
        Intent alarm = new Intent(app, PushNotifacationAlarmReceiver.class)
                .putExtra("title", "Daily reward")
                .putExtra("content", "Your chest is ready")
                .putExtra(NotificationClickReceiver.TYPE, 3)
                .putExtra(NotificationClickReceiver.BUNDLE, bundle);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver hands the alarm to the service under a wake lock.
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService removes the intent from the shadow's queue, so it can only be read
        // once.
        assertEquals(PushNotifacationAlarmService.class.getName(), started.getComponent().getClassName());
        // Robolectric records startService without running the service, so the service is built by
        // hand from the captured intent; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(PushNotifacationAlarmService.class, started).create().startCommand(0, 1);
        // The wake lock taken for the hand-off must already be released by the time onStartCommand
        // returns.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Id 3 matches the alarm's TYPE extra; with any other type this lookup would give null.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", notification.extras.getString(Notification.EXTRA_TEXT));

        // send() dispatches the content intent the way a tap would, and its activity start is
        // queued only after idling.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, SplashActivity.class), relaunch.getComponent());
        assertEquals("daily_reward", relaunch.getBundleExtra(NotificationClickReceiver.BUNDLE).getString("name"));

        // Swiping it away starts nothing.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The relaunch above was already taken from the queue, so null here means the delete
        // intent started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A click that lost its bundle still relaunches the game, with an empty name.
        app.sendBroadcast(new Intent(app, NotificationClickReceiver.class).setAction("notification_clicked"));
        shadowOf(Looper.getMainLooper()).idle();
        // With no BUNDLE extra at all, the click receiver still builds one, holding "name" as an
        // empty string rather than leaving it out.
        assertEquals("", shadowOf(app).getNextStartedActivity().getBundleExtra(NotificationClickReceiver.BUNDLE).getString("name"));
        // The merged manifest must declare MyJobService with BIND_JOB_SERVICE, without which
        // JobScheduler refuses to schedule jobs on that service.
        assertEquals("android.permission.BIND_JOB_SERVICE",
                app.getPackageManager().getServiceInfo(new ComponentName(app, MyJobService.class), 0).permission);
    }
}
