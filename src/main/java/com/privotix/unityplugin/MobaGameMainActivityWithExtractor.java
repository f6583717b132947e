/*
 * Acts as a full-screen launcher activity. Once its window gains focus, it waits 50 ms and reads a
 * tag through AndroidUtile.GetBuddleTag. On MAIN_KILL it kills its own process; otherwise it
 * removes all but one of the app's own tasks and forwards its current intent to
 * MobaGameUnityActivity with the MAIN_START_UNITY tag. From API 19 the immersive full-screen flags
 * are reapplied on create, new intent, resume and focus gain, and deep links are refreshed on
 * create and on every new intent. The handler, runnable and mIsKilled fields are shared by
 * checkStartUnity and killMe, so at most one check is pending and none is scheduled after a kill.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.privotix.unityplugin.bridge.DeeplinkPlugin;

import java.util.ArrayList;
import java.util.List;

public final class MobaGameMainActivityWithExtractor extends Activity {

    private static final String TAG = "MobaGameMainActivityWithExtractor";

    /**
     * Theme applied by checkThemeAndDismissSystemBar. It is 0 until onCreate sets it, and onCreate
     * runs before every other caller in the lifecycle.
     */
    private int mThemeStyle = 0;
    /**
     * Non-null exactly while a delayed check is pending. checkStartUnity treats it as the "already
     * scheduled" flag, and the runnable resets it to null when it runs.
     */
    private Handler mCheckStartUnityHandler = null;
    /**
     * Kept so killMe can cancel a pending check. It is cleared together with the handler when the
     * check runs.
     */
    private Runnable mCheckStartUnityRunnable = null;

    /**
     * Set by killMe and never cleared here. Once it is true, checkStartUnity schedules nothing
     * more.
     */
    private boolean mIsKilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first so the checkThemeAndDismissSystemBar call below applies the full-screen
        // theme instead of 0.
        mThemeStyle = android.R.style.Theme_Black_NoTitleBar_Fullscreen;

        try {
            // The crash reporter is initialised before super.onCreate, and a failure is only
            // logged, so the activity still starts.
            CrashSDKManager.getInstance().init(getApplication(), getClass().getCanonicalName(), false, AppInfo.getChannel(), AppInfo.getClientVersion());
        } catch (Throwable e) {
            Log.e(TAG, "onCreate, init GPM, Throwable: " + e.toString());
        }

        super.onCreate(savedInstanceState);

        checkThemeAndDismissSystemBar("onCreate");

        // The deep-link plugin is initialised once here and then refreshed with this activity, as
        // it is again in onNewIntent.
        DeeplinkPlugin.Init(AndroidUtile.DEEP_LINK_TAG, Utile.isDebug());
        DeeplinkPlugin.OnRefresh(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // setIntent replaces the stored intent. Later getIntent calls, including the one whose
            // intent the delayed check forwards to MobaGameUnityActivity, then see this newer
            // intent rather than the launching one.
            setIntent(intent);

            checkThemeAndDismissSystemBar("onNewIntent");
            DeeplinkPlugin.OnRefresh(this);
        } catch (Throwable e) {
            Log.e(TAG, "onNewIntent, Throwable: " + e.toString());
        }
    }

    /**
     * Each lifecycle callback below calls super inside a catch-all, so an exception there is
     * logged instead of propagating.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Throwable e) {
            Log.e(TAG, "onStart, Throwable: " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            checkThemeAndDismissSystemBar("onResume");
        } catch (Throwable e) {
            Log.e(TAG, "onResume, Throwable: " + e.toString());
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable e) {
            Log.e(TAG, "onPause, Throwable: " + e.toString());
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable e) {
            Log.e(TAG, "onStop, Throwable: " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            Log.e(TAG, "onDestroy, Throwable: " + e.toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            // Only focus gain matters; losing focus neither reapplies the flags nor schedules the
            // start check.
            if (hasFocus) {
                checkThemeAndDismissSystemBar("onWindowFocusChanged");
                // Focus can be gained many times, but checkStartUnity ignores calls while a check
                // is pending or after killMe.
                checkStartUnity("onWindowFocusChanged");
            }
        } catch (Throwable e) {
            Log.e(TAG, "onWindowFocusChanged, Throwable: " + e.toString());
        }
    }

    /**
     * Reapplies mThemeStyle and force-sets the immersive flags. The from argument only feeds the
     * log messages.
     */
    private void checkThemeAndDismissSystemBar(String from) {
        try {
            setTheme(mThemeStyle);
            dismissSystemBar(from, true);
        } catch (Throwable e) {
            Log.e(TAG, "checkThemeAndDismissSystemBar, Throwable: " + e.toString());
        }
    }

    private void dismissSystemBar(String from, boolean isForceSet) {
        // Immersive sticky mode needs API 19 (KitKat), so older devices keep their default system
        // bars.
        if (AndroidUtile.GetAndroidVersionCode() < Build.VERSION_CODES.KITKAT) {
            return;
        }

        try {
            if (from == null) {
                from = "null";
            }

            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "dismissSystemBar, from: " + from + ", forceSet: " + isForceSet);
            }

            // 如果是强制设置，先去除旧的样式
            if (isForceSet) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
            // Comparing against the current flags lets a non-forced call skip a redundant write. A
            // forced call always writes newVisibility after the reset above.
            int oldVisibility = getWindow().getDecorView().getSystemUiVisibility();
            int newVisibility = getNewSystemUiVisibility();
            if (newVisibility == oldVisibility && !isForceSet) {
                return;
            }
            getWindow().getDecorView().setSystemUiVisibility(newVisibility);
        } catch (Throwable e) {
            Log.e(TAG, "dismissSystemBar, from: " + from + ", Throwable: " + e.toString());
        }
    }

    /**
     * Schedules one delayed tag check on the main looper and returns at once; the actual decision
     * happens in the runnable 50 ms later.
     */
    private void checkStartUnity(String from) {
        // A non-null handler means a check is already queued, so a second focus gain within the 50
        // ms window is dropped.
        if (mCheckStartUnityHandler != null) {
            Log.d(TAG, "checkStartUnity, from: " + (from != null ? from : "null") + ", running...");
            return;
        }

        try {
            if (mIsKilled) {
                Log.d(TAG, "checkStartUnity, from: " + (from != null ? from : "null") + ", killed...");
                return;
            }

            // 延迟一段时间再检测 tag
            mCheckStartUnityRunnable = new Runnable() {
                @Override
                public void run() {
                    // Both fields are cleared first. This reopens checkStartUnity for later calls
                    // and leaves killMe nothing to cancel for this already-running check.
                    mCheckStartUnityHandler = null;
                    mCheckStartUnityRunnable = null;
                    int tag = AndroidUtile.GetBuddleTag(MobaGameMainActivityWithExtractor.this);
                    // MAIN_KILL terminates the process. Every other tag value, including
                    // UNITY_RESTART, takes the start path.
                    if (tag == MobaGameActivityTags.MAIN_KILL) {
                        Log.w(TAG, "checkStartUnity, from: " + (from != null ? from : "null") + ", tag: " + "MAIN_KILL");
                        killMe();
                    } else {
                        Log.d(TAG, "checkStartUnity, from: " + (from != null ? from : "null") + ", tag: " + ((tag == MobaGameActivityTags.UNITY_RESTART) ? "UNITY_RESTART" : "MAIN_START_UNITY"));

                        // The app's extra tasks are removed before the hand-off. If the removals
                        // succeed, at most one of the app's tasks is left when
                        // MobaGameUnityActivity starts.
                        finishAndRemoveNoAvailableTasks();
                        AndroidUtile.SendTag2ActivityWithIntent(MobaGameMainActivityWithExtractor.this, MobaGameActivityTags.MAIN_START_UNITY, MobaGameUnityActivity.class, getIntent());
                    }
                }
            };
            // The handler is bound to the main looper, so the runnable runs on the UI thread.
            mCheckStartUnityHandler = new Handler(Looper.getMainLooper());
            mCheckStartUnityHandler.postDelayed(mCheckStartUnityRunnable, 50);
        } catch (Throwable e) {
            Log.e(TAG, "checkStartUnity, from: " + (from != null ? from : "null") + ", Throwable: " + e.toString());
        }
    }

    /**
     * Collects the app tasks whose originating activity is in this package and finishes and
     * removes each except the last in the returned list. With three matching tasks, indices 0 and
     * 1 are removed and index 2 is kept; with zero or one, nothing happens.
     */
    private void finishAndRemoveNoAvailableTasks() {
        // getAppTasks and AppTask.finishAndRemoveTask need API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            List<ActivityManager.AppTask> myTasks = null;
            if (tasks != null) {
                for (ActivityManager.AppTask task : tasks) {
                    // Tasks with no originating activity, or one from another package, are
                    // skipped.
                    if (task.getTaskInfo().origActivity == null || !task.getTaskInfo().origActivity.getPackageName().equals(getPackageName())) {
                        continue;
                    }
                    if (myTasks == null) {
                        myTasks = new ArrayList<ActivityManager.AppTask>();
                    }
                    myTasks.add(task);
                }
            }
            if (myTasks != null) {
                // The bound size() - 1 is what spares the last matching task.
                for (int i = 0; i < myTasks.size() - 1; i++) {
                    // Each removal has its own catch, so one failure does not stop the rest of the
                    // loop.
                    try {
                        myTasks.get(i).finishAndRemoveTask();
                    } catch (Throwable e) {
                        if (AppInfo.isDebugMode()) {
                            Log.e(TAG, "finishAndRemoveNoAvailableTasks, finishAndRemoveTask, Throwable: " + e.toString());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            try {
                if (AppInfo.isDebugMode()) {
                    Log.e(TAG, "finishAndRemoveNoAvailableTasks, Throwable: " + e.toString());
                }
            } catch (Throwable e1) {
                Log.e(TAG, "finishAndRemoveNoAvailableTasks, Throwable: " + e1.toString());
            }
        }
    }

    /**
     * Ends the start sequence for good. It marks the activity killed, cancels any pending check,
     * rewrites the intent tag, finishes the activity and kills the current process.
     */
    private void killMe() {
        mIsKilled = true;
        try {
            if (mCheckStartUnityHandler != null && mCheckStartUnityRunnable != null) {
                mCheckStartUnityHandler.removeCallbacks(mCheckStartUnityRunnable);
            }
        } catch (Throwable e) {
            Log.e(TAG, "killMe, removeCallbacks, Throwable: " + e.toString());
        }
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // Overwrites the ACTIVITY_TAG extra on the stored intent with -1, so a later read
                // of this intent no longer carries the previous tag.
                intent.putExtra(AndroidUtile.ACTIVITY_TAG, -1);
            }
            Log.d(TAG, "killMe, pid: " + android.os.Process.myPid() + ", tid: " + android.os.Process.myTid() + ", threadId: " + Thread.currentThread().getId());
            try {
                // finish and killProcess are wrapped separately, so a failing finish still lets
                // the process be killed.
                finish();
            } catch (Throwable e) {
                Log.e(TAG, "killMe, finish, Throwable: " + e.toString());
            }
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable e) {
                Log.e(TAG, "killMe, killProcess, Throwable: " + e.toString());
            }
        } catch (Throwable e) {
            Log.e(TAG, "killMe, Throwable: " + e.toString());
        }
    }

    /**
     * Combines the layout flags, which let content extend under the bars, with hide-navigation,
     * fullscreen and immersive sticky. Both bars stay hidden and reappear only briefly after a
     * swipe.
     */
    private int getNewSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
}
