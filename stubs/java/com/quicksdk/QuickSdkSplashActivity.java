/*
 * Stand-in for QuickSDK's splash screen (QuickSDK is absent here): it shows getBackgroundColor()
 * and then, once the screen is up, calls onSplashStop().
 */
package com.quicksdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class QuickSdkSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = new View(this);
        splash.setBackgroundColor(getBackgroundColor());
        setContentView(splash);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        });
    }

    public void onSplashStop() {
    }

    public int getBackgroundColor() {
        return Color.BLACK;
    }
}
