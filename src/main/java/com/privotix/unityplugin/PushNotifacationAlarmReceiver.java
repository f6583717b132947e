/*
 * Forwards an alarm broadcast to PushNotifacationAlarmService. It points the received intent at
 * that service in the same package and starts it with startWakefulService, which holds a wake lock
 * until the service releases it through completeWakefulIntent. For ordered broadcasts it sets
 * RESULT_OK, and any failure is printed and swallowed.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class PushNotifacationAlarmReceiver extends WakefulBroadcastReceiver {
    final static String TAG = "PushNotifacationAlarmReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            // The log call has its own try, so a failure while logging cannot stop the service
            // from starting below.
            com.weltara.sdk.Utile.LogDebug(TAG, "onReceive, context: " + context + ", intent: " + intent);
        }
        catch (Throwable e)
        {
        }

        try
        {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    PushNotifacationAlarmService.class.getName());
            startWakefulService(context, (intent.setComponent(comp)));
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
