/*
 * Stand-in for QuickSDK's application base (QuickSDK, a sign-in and billing service, is absent
 * here). It has nothing to set up.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
