/*
 * Stand-in for Tencent Bugly's log levels (Bugly, a crash-report service, is absent here).
 */
package com.tencent.bugly.library;

public class BuglyLogLevel {
    public static final int LEVEL_DEBUG = 3;
}
