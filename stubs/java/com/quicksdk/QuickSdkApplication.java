/*
 * Stand-in for QuickSDK's application base (QuickSDK, a sign-in and billing service, is absent
 * here). It reads the SDK's settings (AppConfig) when the app starts.
 */
package com.quicksdk;

import android.app.Application;

import com.quicksdk.utility.AppConfig;

public class QuickSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().load(this);
    }
}
