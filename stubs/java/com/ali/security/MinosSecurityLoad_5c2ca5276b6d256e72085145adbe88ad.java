/*
 * Stand-in for the security loader of Aliyun's number-auth SDK (absent here): SLoad loads the SDK's
 * native library by name where the device has it, and records each name asked for.
 */
package com.ali.security;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad {
    public static final List<String> requested = new ArrayList<String>();

    public static void SLoad(String libName) {
        requested.add(libName);
        try {
            System.loadLibrary(libName);
        } catch (Throwable t) {
            Log.w("MinosSecurityLoad", "SLoad, " + libName + " not loaded: " + t);
        }
    }
}
