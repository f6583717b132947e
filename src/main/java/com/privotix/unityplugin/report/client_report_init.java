/*
 * Holds the process-wide startup time, in milliseconds, that report classes subtract from
 * elapsedRealtime.
 */
package com.privotix.unityplugin.report;

public class client_report_init {
    private static long mStartupTime = 0;

    public static void SetStartupTime(long msTime)
    {
        mStartupTime = msTime;
    }

    public static long GetStartupTime()
    {
        return mStartupTime;
    }
}
