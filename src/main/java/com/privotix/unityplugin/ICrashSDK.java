/*
 * CrashSDKManager calls init for each implementation at start and uses getName to label that SDK's
 * failures in the log.
 */
package com.privotix.unityplugin;

import android.app.Application;

/**
 * A crash-report SDK that CrashSDKManager starts with the app's channel and client version.
 */
public interface ICrashSDK {
    void init(Application application, String buildType, boolean isGameProcess, String channel, String clientVersion);

    String getName();
}
