/*
 * Forwards the host activity's lifecycle callbacks to the Sdk singleton, so the SDK sees the same
 * create, start, resume, pause, stop, restart, destroy, result and new-intent events as the
 * activity. Each forwarded call sits in its own try/catch on Throwable, which logs the error and
 * returns, so an SDK failure never propagates into the host's callback chain. The
 * permission-result and splash-finished callbacks are overridden with empty bodies and forward
 * nothing.
 */
package com.privotix.qksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privotix.unityplugin.GameActivityEventListener;
import com.quicksdk.Sdk;

/**
 * Instances hold no state; every method looks up the singleton at call time, so the order of
 * callbacks is whatever the host delivers.
 */
public class QKSDKGameActivityEventListener extends GameActivityEventListener {
    private static final String TAG = "QuickSDK";
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            // All four arguments pass through unchanged, so request codes the SDK did not issue
            // also reach it.
            Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        } catch (Throwable t) {
            // Catching Throwable rather than Exception also swallows errors such as a missing SDK
            // class, keeping the activity alive at the cost of the SDK silently missing this
            // event.
            Log.e(TAG, "quicksdk.onActivityResult error" + t.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStop(Activity activity) {
        try {
            Sdk.getInstance().onStop(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onStop error" + t.toString());
        }
    }

    @Override
    public void onStart(Activity activity) {
        try {
            Sdk.getInstance().onStart(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onStart error" + t.toString());
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        try {
            // Only the activity is forwarded; the saved-state bundle is not passed, so the SDK
            // cannot restore anything from it.
            Sdk.getInstance().onCreate(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onCreate error" + t.toString());
        }
    }

    @Override
    public void onRestart(Activity activity) {
        try{
            Sdk.getInstance().onRestart(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onRestart error" + t.toString());
        }
    }

    @Override
    public void onResume(Activity activity) {
        try {
            Sdk.getInstance().onResume(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onResume error" + t.toString());
        }
    }

    @Override
    public void onPause(Activity activity) {
        try {
            Sdk.getInstance().onPause(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onPause error" + t.toString());
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            Sdk.getInstance().onDestroy(activity);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onDestroy error" + t.toString());
        }
    }

    @Override
    public void onSplashPlayFinished(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        try {
            // Only the intent is forwarded, without the activity.
            Sdk.getInstance().onNewIntent(intent);
        } catch (Throwable t) {
            Log.e(TAG, "quicksdk.onNewIntent error" + t.toString());
        }
    }
}
