/*
 * Gives callers a fixed entry point for deep-link setup, URL storage, URL lookup and activity
 * refresh. Each call looks up the target class and method afresh and invokes it statically with
 * the same arguments. No state is kept here, so a failure leaves setters as no-ops and getters
 * returning null.
 */
package com.privotix.unityplugin.bridge;

import android.app.Activity;
import android.util.Log;

import com.privotix.unityplugin.Utile;

import java.lang.reflect.Method;

/**
 * Forwards calls by reflection to com.privotix.unityplugin.deeplink.DeeplinkPlugin, so this class
 * links even when that class is absent. Every failure, including a missing class or an exception
 * thrown by the target, is swallowed and logged only in debug mode.
 */
public class DeeplinkPlugin
{
    private static final String TAG = "MLSDK-Deeplink";

    public static void Init(String deeplinkDomain, boolean debug)
    {
        try
        {
            Class pluginClass = Class.forName("com.privotix.unityplugin.deeplink.DeeplinkPlugin");
            Method method = pluginClass.getDeclaredMethod("Init", new Class[] {String.class, boolean.class});
            // Passing null as the receiver means the target Init must be static, and the boolean
            // is boxed for invoke. getDeclaredMethod only finds a method declared on that class
            // with exactly the (String, boolean) parameters.
            method.invoke(null, deeplinkDomain, debug);
        }
        catch (Exception e)
        {
            if (Utile.isDebug())
                Log.d(TAG, "bridge, Init, Exception:"+e.toString());
        }
    }

    public static void SetDeepLinkUrl(String url)
    {
        try
        {
            Class pluginClass = Class.forName("com.privotix.unityplugin.deeplink.DeeplinkPlugin");
            Method method = pluginClass.getDeclaredMethod("SetDeepLinkUrl", new Class[] {String.class});
            method.invoke(null, url);
        }
        catch (Exception e)
        {
            if (Utile.isDebug())
                Log.d(TAG, "bridge, SetDeepLinkUrl, Exception:"+e.toString());
        }
    }


    public static String GetDeepLinkUrl()
    {
        // Stays null when the class or method is missing, the call throws, or the result is not a
        // String, since the cast's ClassCastException is caught too.
        String result = null;
        try {
            Class pluginClass = Class.forName("com.privotix.unityplugin.deeplink.DeeplinkPlugin");
            Method method = pluginClass.getDeclaredMethod("GetDeepLinkUrl", new Class[]{});
            result = (String)method.invoke(null, new Object[]{});
        } catch (Exception e) {
            if (Utile.isDebug())
                Log.d(TAG, "bridge, GetDeepLinkUrl, Exception:" + e.toString());
        }
        return result;
    }

    public static String GetDeepLinkURI()
    {
        // Same lookup as GetDeepLinkUrl but against a separately named target method, and null on
        // any failure.
        String result = null;
        try {
            Class pluginClass = Class.forName("com.privotix.unityplugin.deeplink.DeeplinkPlugin");
            Method method = pluginClass.getDeclaredMethod("GetDeepLinkURI", new Class[]{});
            result = (String)method.invoke(null, new Object[]{});
        } catch (Exception e) {
            if (Utile.isDebug())
                Log.d(TAG, "bridge, GetDeepLinkURI, Exception:" + e.toString());
        }
        return result;
    }

    public static void OnRefresh(Activity mainActivity)
    {
        try
        {
            Class pluginClass = Class.forName("com.privotix.unityplugin.deeplink.DeeplinkPlugin");
            Method method = pluginClass.getDeclaredMethod("OnRefresh", new Class[] {Activity.class});
            // The activity is passed through unchanged, so a null activity still reaches the
            // target.
            method.invoke(null, mainActivity);
        }
        catch (Exception e)
        {
            if (Utile.isDebug())
                Log.d(TAG, "bridge, OnRefresh, Exception:"+e.toString());
        }
    }
}
