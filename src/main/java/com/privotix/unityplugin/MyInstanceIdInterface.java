/*
 * Writes and reads a token through static methods of MyInstanceIdImpl, looked up by name at
 * runtime. When that class or method is absent or throws, it logs instead of propagating.
 */
package com.privotix.unityplugin;

import android.util.Log;

import java.lang.reflect.Method;

public class MyInstanceIdInterface {

    private static final String TAG = "MLSDK-MyInstanceIdInterface";

    public static void setToken(String token) {
        try {
            Class<?> myInstanceIdImplClass = Class.forName("com.privotix.unityplugin.MyInstanceIdImpl");
            Method setTokenMethod = myInstanceIdImplClass.getDeclaredMethod("setToken", java.lang.String.class);
            setTokenMethod.setAccessible(true);
            setTokenMethod.invoke(null, token);
        } catch (Throwable t) {
            Log.e(TAG, "setToken, Throwable: " + t.toString());
        }
    }

    public static String getToken() {
        String ret = "";
        try {
            Class<?> myInstanceIdImplClass = Class.forName("com.privotix.unityplugin.MyInstanceIdImpl");
            Method getTokenMethod = myInstanceIdImplClass.getDeclaredMethod("getToken");
            getTokenMethod.setAccessible(true);
            // A null result makes toString throw, and the catch then leaves the empty-string
            // default. Callers therefore always get a non-null string.
            ret = getTokenMethod.invoke(null).toString();
        } catch (Throwable t) {
            Log.e(TAG, "getToken, Throwable: " + t.toString());
        }
        return (ret != null) ? ret : "";
    }
}
