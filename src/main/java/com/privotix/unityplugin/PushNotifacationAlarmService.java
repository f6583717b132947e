/*
 * Turns one alarm intent into a posted notification and then stops. onStartCommand hands the
 * intent to postNotification. That method makes sure the channel exists, builds the notification,
 * and wires its click and delete to pending broadcasts made by broadcast. Any Throwable while
 * posting is swallowed and logged in debug builds only. The finally block then stops this start
 * id.
 */
package com.privotix.unityplugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.weltara.sdk.muf_res.R;

/**
 * Started by PushNotifacationAlarmReceiver under a wake lock. Posts the local notification that the
 * alarm intent describes (extras "title", "content", NotificationClickReceiver.TYPE and
 * NotificationClickReceiver.BUNDLE); its click and delete are broadcast to
 * NotificationClickReceiver. The wake lock is released whatever happens.
 */
public class PushNotifacationAlarmService extends Service {
    private static final String TAG = "PushNotifacationAlarmService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Catching Throwable keeps any failure while posting from escaping the service; the
        // finally block still runs afterwards.
        try {
            if (intent != null) {
                postNotification(intent);
            }
        } catch (Throwable e) {
            if (com.weltara.sdk.Utile.isDebug()) {
                com.weltara.sdk.Utile.LogError(TAG, "onStartCommand, Throwable: " + e.toString());
            }
        } finally {
            if (intent != null) {
                // completeWakefulIntent needs the intent that carried the wake lock, so a null
                // intent leaves nothing to release.
                PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
            }
            // stopSelf(startId) stops the service only if no later start has arrived, so alarms
            // that overlap are each handled before it stops.
            stopSelf(startId);
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted with a null
        // intent, and the pending alarm is dropped.
        return START_NOT_STICKY;
    }

    private void postNotification(Intent intent) {
        // The type is the notification's id, so a later alarm of the same type replaces it.
        int type = intent.getIntExtra(NotificationClickReceiver.TYPE, -1);
        // The bundle is optional; when it is absent, broadcast adds no BUNDLE extra to the click
        // and delete intents.
        Bundle bundle = intent.getBundleExtra(NotificationClickReceiver.BUNDLE);
        String channelId = getString(R.string.notification_channelid);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel whose id already exists only
        // updates its name, so doing it on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel removes the notification when it is tapped. The content intent fires on
        // that tap, and the delete intent fires when the user clears it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.not)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true)
                .setContentIntent(broadcast("notification_clicked", type, bundle))
                .setDeleteIntent(broadcast("notification_cancelled", type, bundle));
        manager.notify(type, builder.build());
    }

    /**
     * Click and delete both use type as the request code but differ by action, so they stay
     * distinct pending intents. FLAG_UPDATE_CURRENT lets a later alarm of the same type overwrite
     * their extras. Android 12 and later require a mutability flag, hence FLAG_IMMUTABLE.
     */
    private PendingIntent broadcast(String action, int type, Bundle bundle) {
        Intent intent = new Intent(this, NotificationClickReceiver.class).setAction(action);
        intent.putExtra(NotificationClickReceiver.TYPE, type);
        if (bundle != null) {
            intent.putExtra(NotificationClickReceiver.BUNDLE, bundle);
        }
        return PendingIntent.getBroadcast(this, type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
