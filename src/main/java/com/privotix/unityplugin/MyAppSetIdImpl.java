/*
 * Fetches the app set id from Google Play services without blocking and passes the outcome to a
 * MyAppSetIdInterface.TaskListener. On success the listener gets the id text; on failure it gets
 * the exception's text. requestId returns at once, and the task calls one of the listener's
 * methods later.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Asks Google Play services' app set id client for the id. MyAppSetIdInterface reaches requestId
 * by name.
 */
public class MyAppSetIdImpl {

    public static void requestId(Activity activity, final MyAppSetIdInterface.TaskListener listener) {
        AppSet.getClient(activity).getAppSetIdInfo()
                .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                    @Override
                    public void onSuccess(AppSetIdInfo info) {
                        listener.onSuccess(info.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only the exception's toString reaches the listener, never the exception
                        // object itself.
                        listener.onFail(e.toString());
                    }
                });
    }
}
