/*
 * Stand-in for AppLog's game event helper (Bytedance's AppLog analytics SDK is absent here): it
 * reports each game event through AppLog.onEventV3.
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        report("register", "method", method, "success", success);
    }

    public static void onEventCreateGameRole(String roleId) {
        report("create_game_role", "role_id", roleId);
    }

    public static void onEventLogin(String method, boolean success) {
        report("login", "method", method, "success", success);
    }

    private static void report(String event, Object... namesAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                params.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AppLog.onEventV3(event, params);
    }
}
