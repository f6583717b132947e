/*
 * Calls AndroidUtileImpl.ExitGame and ReStart by reflection, resolving the class and the exact
 * parameter signature on every call and invoking with a null receiver because both methods are
 * static. Any failure is logged and not rethrown: a missing class, a missing method, or an
 * exception thrown by the call itself. Callers therefore get no exception from here.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

public class AndroidUtileInterface
{
    private static final String TAG = "MLSDK-AndroidUtileInterface";

    public static void ExitGame(Activity activity)
    {
        try
        {
            Class clazz = Class.forName("com.privotix.unityplugin.AndroidUtileImpl");
            Method method = clazz.getDeclaredMethod("ExitGame", new Class[]{Activity.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{activity });
        }
        catch (Throwable e)
        {
            Log.e(TAG, "ExitGame, Throwable: " + e.toString());
        }
    }
    
    public static void ReStart(Activity activity, int delay)
    {
        try
        {
            Class clazz = Class.forName("com.privotix.unityplugin.AndroidUtileImpl");
            Method method = clazz.getDeclaredMethod("ReStart", new Class[]{Activity.class, int.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{activity, delay });
        }
        catch (Throwable e)
        {
            Log.e(TAG, "ReStart, Throwable: " + e.toString());
        }
    }
}
