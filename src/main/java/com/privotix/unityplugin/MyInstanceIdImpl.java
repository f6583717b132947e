/*
 * Holds one process-wide token in a static field; a null token is stored as an empty string, so
 * getToken never returns null.
 */
package com.privotix.unityplugin;

/**
 * Keeps the instance id token for MyInstanceIdInterface, which reaches these methods by name.
 */
public class MyInstanceIdImpl {

    private static String mToken = "";

    public static void setToken(String token) {
        mToken = (token != null) ? token : "";
    }

    public static String getToken() {
        return mToken;
    }
}
