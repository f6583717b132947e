/*
 * Stand-in for the log switch and logger of Tencent Bugly's performance monitor (Bugly, a
 * crash-report service, is absent here). The logger writes to android.util.Log.
 */
package com.tencent.bugly.proguard;

import android.util.Log;

public class MonitorLog {
    /** Whether the monitor writes its logs; off until the host turns it on. */
    public static boolean enabled;

    public static final Logger logger = new Logger();

    public static class Logger {
        public void d(String message) {
            Log.d("RMonitor", message);
        }
    }
}
