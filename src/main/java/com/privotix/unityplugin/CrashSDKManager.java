/*
 * init walks the fixed SDK list in order and gives each the same arguments, so adding an SDK means
 * adding it to the array.
 */
package com.privotix.unityplugin;

import android.app.Application;
import android.util.Log;

import com.privotix.unityplugin.crash.BuglySDK;

/**
 * Starts every crash-report SDK of the app. A failing SDK is only logged, so the others still
 * start.
 */
public class CrashSDKManager {
    private static final String TAG = "MLSDK-CrashSDKManager";
    private static CrashSDKManager mInstance;

    /**
     * Built with the manager, so every SDK object exists from the first getInstance on.
     */
    private final ICrashSDK[] mCrashSDKs = new ICrashSDK[]{new BuglySDK()};

    public static synchronized CrashSDKManager getInstance() {
        if (mInstance == null) {
            mInstance = new CrashSDKManager();
        }
        return mInstance;
    }

    /**
     * Nothing records an earlier call, so each call runs init on every SDK again.
     */
    public void init(Application application, String buildType, boolean isGameProcess, String channel, String clientVersion) {
        for (ICrashSDK sdk : mCrashSDKs) {
            try {
                sdk.init(application, buildType, isGameProcess, channel, clientVersion);
            } catch (Throwable t) {
                Log.e(TAG, "init " + sdk.getName() + ", Throwable: " + t.toString());
            }
        }
    }
}
