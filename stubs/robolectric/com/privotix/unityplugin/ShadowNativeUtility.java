package com.privotix.unityplugin;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libmoba's helpers (absent here). NativeUtility is instrumented, so its
 * System.loadLibrary("moba") does nothing; the calls are recorded here.
 */
@Implements(value = NativeUtility.class, isInAndroidSdk = false)
public class ShadowNativeUtility {
    public static AssetManager assetManager = null;
    public static long[] functionPointerCall = null;

    @Implementation
    protected static void invokeFunctionSetAssetManager(AssetManager manager) {
        assetManager = manager;
    }

    @Implementation
    protected static void invokeFunctionPointerLongLong(long function, long handle0, long handle1) {
        functionPointerCall = new long[]{function, handle0, handle1};
    }
}
