/*
 * Stand-in for the GameProtect anti-cheat SDK (absent here). init keeps the settings and hands a
 * fresh session token to GpToken; the other calls are recorded in `calls`. The emulator check
 * answers from the Build properties after the asked delay, on the main thread, and fails before
 * init.
 */
package com.bytedance.gameprotect;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GameProtect {
    private static UserConfig config;
    /** Each call other than init as "name:arguments", oldest first. */
    public static final List<String> calls = new ArrayList<String>();

    public static void init(UserConfig userConfig) {
        config = userConfig;
        GpToken.setToken(config.appId + ":" + UUID.randomUUID());
    }

    public static void startAntiCheat() { record("startAntiCheat"); }

    public static void setUserInfo(int accountType, String openId, long serverId, String roleId) {
        record("setUserInfo:" + accountType + ":" + openId + ":" + serverId + ":" + roleId);
    }

    public static void setDeviceInfo(String deviceId, String installId) {
        record("setDeviceInfo:" + deviceId + ":" + installId);
    }

    public static void setPriority(int priority) { record("setPriority:" + priority); }

    public static void reportRiskInfo(String info) { record("reportRiskInfo:" + info); }

    public static void isEmulator(final IEmulatorCallback callback, long delayMillis) {
        if (config == null) {
            callback.OnFailure("not initialized");
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk")
                        || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
                callback.OnSuccess(emulator, Build.BRAND);
            }
        }, delayMillis);
    }

    private static void record(String call) {
        calls.add(call);
    }
}
