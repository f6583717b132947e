/*
 * Ends or restarts the game from an activity. Each public entry point first saves preferences
 * through UnityPlayerPrefs and Utile, then, after 200 ms on the main looper, sends tags through
 * AndroidUtile.SendTag2Activity to the game's activities. ReStart asks IsSingleProcess which path
 * to take. With no ':UnityKillsMe' process, it starts MobaGameRestartActivity and kills its own
 * process. Otherwise it sends UNITY_RESTART to MobaGameMainActivityWithExtractor and UNITY_KILL to
 * MobaGameUnityActivity. Failures inside the posted work are logged and swallowed.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AndroidUtileImpl
{
    private static final String TAG = "MLSDK-AndroidUtileImpl";

    public static void ExitGame(final Activity activity)
    {
        // A null activity throws here, before preferences are saved or any work is posted.
        Log.d(TAG, "ExitGame, activity: " + activity.toString());

        // Preferences are written synchronously, ahead of the delayed work, so they are stored
        // before any activity is sent a kill or restart tag.
        SaveSharedPreferences(activity);

        PostDelayed(200, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "ExitGame...");

                    }

                    AndroidUtile.SendTag2Activity(activity, MobaGameActivityTags.MAIN_KILL, MobaGameMainActivityWithExtractor.class);
                    AndroidUtile.SendTag2Activity(activity, MobaGameActivityTags.UNITY_KILL, MobaGameUnityActivity.class);
                }
                catch (Throwable e)
                {
                    Log.e(TAG, "ExitGame, Throwable: " + e.toString());
                }
            }
        });
    }

    // 重启程序
    public static void ReStart(final Activity activity, final int delay)
    {
        Log.d(TAG, "ReStart, activity: " + activity.toString() + ", delay: " + delay);

        SaveSharedPreferences(activity);
        
        PostDelayed(200, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "ReStart...");
                    }
                    
                    // This is true when no ':UnityKillsMe' process is running, and also when the
                    // process lookup itself failed.
                    if (IsSingleProcess(activity))
                    {
                        // The restart activity is sent its tag before the kill, since nothing
                        // after killProcess on this process's own pid runs.
                        AndroidUtile.SendTag2Activity(activity, 0, MobaGameRestartActivity.class);

                        int pid = android.os.Process.myPid();

                        if (Utile.isDebug())
                        {
                            Utile.LogDebug(TAG, "ReStart, killProcess, pid: " + pid);
                        }

                        activity.finish();
                        android.os.Process.killProcess(pid);
                    }
                    else
                    {
                        // When the separate process exists, this process stays alive and only
                        // sends tags: UNITY_RESTART to the main activity and UNITY_KILL to the
                        // Unity activity.
                        AndroidUtile.SendTag2Activity(activity, MobaGameActivityTags.UNITY_RESTART, MobaGameMainActivityWithExtractor.class);
                        AndroidUtile.SendTag2Activity(activity, MobaGameActivityTags.UNITY_KILL, MobaGameUnityActivity.class);
                    }
                }
                catch (Throwable e)
                {
                    Log.e(TAG, "ReStart, Throwable: " + e.toString());
                }
            }
        });
    }

    /**
     * Saves both stores in a fixed order, UnityPlayerPrefs then Utile. There is no catch here, so
     * an exception from either reaches ExitGame or ReStart and stops them before anything is
     * posted.
     */
    private static void SaveSharedPreferences(Activity activity)
    {
        UnityPlayerPrefs.save(activity);
        Utile.SaveSharedPreferences(activity);
    }

    /**
     * Runs runnable on the main thread after delayMillis. If creating the Handler or posting
     * throws, the runnable runs at once on the calling thread instead, so the shutdown still
     * happens, only without the delay.
     */
    private static void PostDelayed(final long delayMillis, Runnable runnable)
    {
        try
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, delayMillis);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "PostDelay, Throwable: " + e.toString());

            if (runnable != null)
            {
                runnable.run();
            }
        }
    }

    /**
     * Returns false only when a running process of this app is named package + ':UnityKillsMe',
     * compared ignoring case; for example, package pkg looks for pkg:UnityKillsMe. A failed
     * lookup, including a null process list that makes the loop throw, leaves the default true.
     */
    private static boolean IsSingleProcess(Activity activity)
    {
        boolean result = true;

        try
        {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : activityManager.getRunningAppProcesses())
            {
                if (appProcessInfo.processName.equalsIgnoreCase(activity.getPackageName() + ":UnityKillsMe"))
                {
                    if (Utile.isDebug())
                    {
                        Log.d(TAG, "IsSingleProcess, activity: " + activity.toString() + ", process found for " + appProcessInfo.processName);
                    }

                    result = false;
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            Log.e(TAG, "IsSingleProcess, activity: " + activity.toString() + ", Throwable: " + e.toString());
        }

        if (result)
        {
            if (Utile.isDebug())
            {
                Log.w(TAG, "IsSingleProcess, activity: " + activity.toString() + ", no process found for :UnityKillsMe");
            }
        }

        return result;
    }
}
