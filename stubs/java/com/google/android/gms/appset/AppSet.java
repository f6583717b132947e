/*
 * Stand-in for Google Play services' app set id entry point (an identity service, absent here). Its
 * client answers with an id made once per install and kept in the app's private preferences.
 */
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class AppSet {

    public static AppSetIdClient getClient(final Context context) {
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                try {
                    SharedPreferences prefs = context.getSharedPreferences("play_services_ids", Context.MODE_PRIVATE);
                    String id = prefs.getString("app_set_id", null);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        prefs.edit().putString("app_set_id", id).commit();
                    }
                    return new Task<AppSetIdInfo>(new AppSetIdInfo(id), null);
                } catch (Exception e) {
                    return new Task<AppSetIdInfo>(null, e);
                }
            }
        };
    }
}
