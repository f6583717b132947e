/*
 * Handles broadcasts for notification clicks and dismissals. For the action notification_clicked,
 * it reads an optional name from the bundle extra and starts the app's launcher activity in a new
 * task, passing that name on under the same bundle key. The action notification_cancelled is only
 * logged, and any other or missing action does nothing beyond the first log.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String TAG = "NotificationClickReceiver";
    public static final String TYPE = "type";
    public static final String BUNDLE = TAG + "-bundle";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // A missing action becomes empty, so the equals checks below cannot throw and simply match
        // no branch.
        if (action == null)
        {
            action = "";
        }

        // type defaults to -1 when the extra is absent, and it is only logged.
        int type = intent.getIntExtra(TYPE, -1);
        String name = "";
        Bundle data = intent.getBundleExtra(BUNDLE);
        if (data != null)
        {
            // name stays empty if the bundle or its name key is missing, so the launched activity
            // always receives a non-null string.
            name = data.getString("name");
            if (name == null)
                name = "";
        }
        if (com.weltara.sdk.Utile.isDebug())
        {
            com.weltara.sdk.Utile.LogDebug(TAG,"onReceive, action: " + action + ", type: " + type + ", name: "+name);
        }

        if (action.equals("notification_clicked"))
        {
            if (com.weltara.sdk.Utile.isDebug())
            {
                com.weltara.sdk.Utile.LogDebug(TAG,"onReceive, notification_clicked");
            }

            try{
                Context c = context.getApplicationContext();

                final String packageName = c.getPackageName();
                final Intent launchIntent = c.getPackageManager().getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity. The resulting NullPointerException is absorbed by the catch below, and
                // nothing is started.
                final String className = launchIntent.getComponent().getClassName();

                Intent intentActivity = new Intent(Intent.ACTION_MAIN);
                intentActivity.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed to start an activity from a receiver's context, which is not
                // an activity. RESET_TASK_IF_NEEDED lets an existing task come to the front as it
                // would from the launcher.
                intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intentActivity.setComponent(new ComponentName(packageName, className));
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                intentActivity.putExtra(BUNDLE,bundle);
                context.startActivity(intentActivity);
            }catch (Throwable e){
                if (com.weltara.sdk.Utile.isDebug())
                {
                    com.weltara.sdk.Utile.LogError(TAG, "onReceive, notification_clicked, Throwable: " + e.toString());
                }
            }
        }
        else if(action.equals("notification_cancelled"))
        {
            if (com.weltara.sdk.Utile.isDebug())
            {
                com.weltara.sdk.Utile.LogDebug(TAG,"onReceive, notification_cancelled");
            }
        }
    }
}
