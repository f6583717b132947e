/*
 * Base class whose hooks have empty bodies, mirroring the activity lifecycle, intent, result and
 * permission callbacks plus a splash-finished event. A subclass overrides only the hooks it needs,
 * and each hook is handed the activity that raised the event.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class GameActivityEventListener {

    public void onCreate(final Activity activity, final Bundle savedInstanceState){}
    public void onStart(final Activity activity){}
    public void onResume(final Activity activity){}
    public void onPause(final Activity activity){}
    public void onStop(final Activity activity){}
    public void onDestroy(final Activity activity){}
    public void onRestart(final Activity activity){}
    public void onNewIntent(final Activity activity, final Intent intent){}
    public void onActivityResult(final Activity activity,
                                 final int requestCode,
                                 final int resultCode,
                                 final Intent data){}
    /**
     * Receives the request code together with the parallel permissions and grantResults arrays.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, final String[] permissions, final int[] grantResults){}
    public void onSplashPlayFinished(final Activity activity){}
}
