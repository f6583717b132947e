/*
 * Returns the activity stored by SetupEnvironment, or UnityBridge.getCurrentActivity while that
 * static field is null, including after SetupEnvironment(null).
 */
package com.privotix.unityplugin;

import android.app.Activity;

public class ActivityInstanceManager
{
    private static Activity mCurrentActivity = null;

    public static void SetupEnvironment(Activity currentActivity)
    {
        mCurrentActivity = currentActivity;
    }

    public static Activity GetCurrentActivity()
    {
        if(mCurrentActivity != null)
        {
            return mCurrentActivity;
        }
        
        return UnityBridge.getCurrentActivity();
    }
}
