/*
 * Shows a blank full-screen window. 500 ms after creation it sends the MAIN_START_UNITY tag to
 * MobaGameMainActivityWithExtractor, finishes itself and kills its own process. The delay runs on
 * a java.util.Timer thread, so the hand-off is posted back to the main looper. From API 19 the
 * system bars are hidden with the immersive flags on create, on each focus gain and on each
 * configuration change. Every lifecycle and memory callback logs the pid, task id and instance
 * hash code, which tells separate instances and processes apart in the log.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class MobaGameRestartActivity extends Activity {

    private static final String TAG = "MobaGameRestartActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before the window content is set, so it comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Theme and system UI setup failures are only logged; the timed hand-off below is
        // scheduled either way.
        try {
            Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onCreate" + ", savedInstanceState: " + savedInstanceState);

            setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            setSystemUI();
        } catch (Throwable t) {
            Log.e(TAG, "onCreate, Throwable: " + t.toString());
        }

        // The timer fires on a background thread, and the posted runnable performs the tag send,
        // finish and kill on the main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + MobaGameRestartActivity.this.hashCode() + ", onCreate" + ", run");

                        AndroidUtile.SendTag2Activity(MobaGameRestartActivity.this, MobaGameActivityTags.MAIN_START_UNITY, MobaGameMainActivityWithExtractor.class);
                        finish();

                        // The process is killed right after finish is requested, so the onDestroy
                        // log below may never appear for this instance.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        }, 500);
    }

    /**
     * Applies the flags only from API 19 (KitKat), the level that introduced immersive sticky.
     */
    private void setSystemUI() {
        if (AndroidUtile.GetAndroidVersionCode() >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        }
    }

    /**
     * Same flag set as MobaGameMainActivityWithExtractor.getNewSystemUiVisibility: layout flags
     * plus hidden navigation and status bars in sticky immersive mode.
     */
    private int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is only logged. It is not stored with setIntent and does not restart or
        // extend the 500 ms timer.
        super.onNewIntent(intent);
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onNewIntent: " + intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onStop");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onDestroy");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onTrimMemory: " + level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onWindowFocusChanged: " + hasFocus);
        // Flags are reapplied on every focus gain, so the bars hide again after, for example, a
        // dialog or the notification shade had focus.
        if (hasFocus) {
            setSystemUI();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + this.hashCode() + ", onConfigurationChanged");
        // A configuration change such as a rotation reapplies the flags too.
        setSystemUI();
    }
}
