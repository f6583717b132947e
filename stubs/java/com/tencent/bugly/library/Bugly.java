/*
 * Stand-in for Tencent Bugly, a crash-report service (absent here): it uploads nothing and records
 * what it is given, so a run or a test can read it.
 */
package com.tencent.bugly.library;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bugly {
    /** The builder of the last init, or null before any. */
    public static BuglyBuilder builder;
    /** Every other call, as "name:arguments", oldest first. */
    public static final List<String> calls = new ArrayList<String>();

    public static void init(Context context, BuglyBuilder buglyBuilder) {
        builder = buglyBuilder;
        calls.add("init:" + buglyBuilder.appId);
    }

    public static void updateUserId(Activity activity, String userId) {
        calls.add("updateUserId:" + userId);
    }

    public static void setCaseLabels(String labels) {
        calls.add("setCaseLabels:" + labels);
    }

    public static void postException(int type, String title, String reason, String stack, Map<String, String> extra) {
        calls.add("postException:" + type + "|" + title + "|" + reason + "|" + stack + "|" + extra);
    }

    public static void testCrash(int type) {
        // Only records the type here, whereas Bugly raises a test crash of that type.
        calls.add("testCrash:" + type);
    }
}
