/*
 * Process-wide holder: whatever set stores is what every later get returns, and get gives null
 * until the first set.
 */
package com.mt.energyprofiler.core;

import android.app.Activity;
import android.content.Context;

import com.privotix.unityplugin.ActivityInstanceManager;

/**
 * Holds the application context that PerfSightConfig hands in, and answers the app's current
 * activity. Static members, so Kotlin callers may treat the context as nullable or not.
 */
public class ContextProvider {

    /**
     * volatile, so a set on one thread is seen by get on another.
     */
    private static volatile Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context context) {
        ContextProvider.context = context;
    }

    public static Activity activity() {
        // The activity comes from ActivityInstanceManager, not from the stored context.
        return ActivityInstanceManager.GetCurrentActivity();
    }
}
