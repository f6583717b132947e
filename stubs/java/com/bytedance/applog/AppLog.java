/*
 * Stand-in for Bytedance's AppLog analytics SDK (absent here; nothing is sent anywhere). It keeps
 * the settings it was started with and the user id, and records each event in `events` as
 * "userId:event:params".
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {
    private static final AppLog INSTANCE = new AppLog();

    public static final List<String> events = new ArrayList<String>();
    public static InitConfig config;
    public static String userUniqueId;
    private static boolean encryptAndCompress;

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    /**
     * Only the config is kept and context and activity are ignored, whereas the real AppLog starts
     * collecting with them.
     */
    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(userUniqueId + ":" + event + ":" + params);
    }
}
