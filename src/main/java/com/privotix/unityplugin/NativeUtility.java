/*
 * Loads the moba native library when the class initialises, logging a failed load, and declares
 * two entry points into it: one taking an AssetManager, one invoking a function pointer with two
 * long handles.
 */
package com.privotix.unityplugin;

import android.content.res.AssetManager;
import android.util.Log;

public class NativeUtility {

    static {
        try {
            System.loadLibrary("moba");
        } catch (Throwable e) {
            Log.e("MLSDK-NativeUtility", "static, loadLibrary, Throwable: " + e.toString());
        }
    }

    public native static void invokeFunctionSetAssetManager(AssetManager assetManager);

    public native static void invokeFunctionPointerLongLong(long function, long handle0, long handle1);
}
