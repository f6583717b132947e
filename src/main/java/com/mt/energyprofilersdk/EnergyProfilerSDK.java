/*
 * Bridges a Unity game to a battery-profiling agent. Init parses a JSON parameter string and, only
 * when its semicolon-separated "agents" list contains "battery", builds a PerfSightConfig with
 * BatteryAgent and the shared monitor and initializes PerfSight. Start and Stop pass task names
 * straight to PerfSight. Data reaching the monitor's upload goes as JSON text through sendMessage
 * to the Unity object named at init. Init should run first, because the monitor and sendMessage
 * read the static gameObject and sandbox fields that it sets.
 */
package com.mt.energyprofilersdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mt.energyprofiler.BatteryAgent;
import com.mt.energyprofiler.PerfSight;
import com.mt.energyprofiler.PerfSightConfig;
import com.mt.energyprofiler.adapter.IMonitor;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class EnergyProfilerSDK {

    private static final String TAG = "EnergyProfilerSDK";

    /**
     * Stays null until Init stores it, and sendMessage drops every message while it is empty.
     */
    private static String gameObject;
    private static boolean sandbox;
    /**
     * getParamsBeforeUpload returns null, so no extra parameters are supplied before an upload.
     */
    private static final IMonitor monitor = new IMonitor() {
        @Override
        public JSONObject getParamsBeforeUpload() {
            return null;
        }

        @Override
        public void upload(JSONObject extraParams, JSONObject jsonData) {
            Log.d(TAG, "IMonitor, upload, data:" + jsonData);
            if (jsonData == null) {
                return;
            }

            if (sandbox) {
                Log.d(TAG, "IMonitor, upload, data:" + jsonData);
            }
            // Each upload reaches the Unity object's "OnUpload" method as the JSON text.
            sendMessage(gameObject, "OnUpload", jsonData.toString());
        }
    };

    /**
     * 初始化SDK
     *
     * @param context context
     * @param params  json字符串
     *                {"agents":"battery","sandbox":true,"gameObject":"EnergyProfilerCallback","channel":"facebook","did":"<device-id>","appId":"<app-id>","region": 1}
     */
    public static void Init(Context context, String params) {
        if (TextUtils.isEmpty(params)) {
            Log.d(TAG, "Init, parameters empty");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);

            // A missing "agents" key gives "", which splits to [""] and never matches. For
            // "memory;battery" the match is found on the second entry.
            String[] agentArray = jsonObject.optString("agents").split(";");
            boolean hasBattery = false;
            for (int index = 0; index < agentArray.length; index++) {
                if ("battery".equals(agentArray[index])) {
                    hasBattery = true;
                    break;
                }
            }

            // Returning here skips storing sandbox and gameObject, so any values from an earlier
            // Init stay in place.
            if (!hasBattery) {
                return;
            }

            sandbox = jsonObject.optBoolean("sandbox");

            gameObject = jsonObject.optString("gameObject");

            String deviceId = jsonObject.optString("did");
            String appId = jsonObject.optString("appId");
            String channel = jsonObject.optString("channel");
            // optInt yields 0 when "region" is missing or not numeric.
            int region = jsonObject.optInt("region");


            if (sandbox) {
                Log.d(TAG, "Init, parameters: " + params);
            }

            PerfSightConfig config = new PerfSightConfig.Builder()
                    .deviceId(deviceId)
                    .appId(appId)
                    .channel(channel)
                    .serverRegion(region)
                    .mainProcess(true)
                    .agent("battery", BatteryAgent.class)
                    .monitor(monitor)
                    .context(context)
                    .build()
                    ;

            PerfSight.instance().init(config);

        } catch (Exception e) {
            // Parse and init failures are printed and swallowed, so callers never receive an
            // exception.
            e.printStackTrace();
        }
    }

    //启动某个任务
    public static void Start(String taskName) {
        // The name goes straight through; this method does not check whether Init succeeded.
        PerfSight.instance().start(taskName);
    }

    //与start对应
    public static void Stop(String taskName) {
        PerfSight.instance().stop(taskName);
    }

    private static void sendMessage(String gameObject, String functionName, String message) {
        if (TextUtils.isEmpty(gameObject)) {
            return;
        }
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        if (message == null) {
            return;
        }

        try {
            // 此处其实是直接调用 UnityPlayer.UnitySendMessage 这个函数。
            Class<?> claz = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = claz.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the class object passed as the receiver is ignored by
            // invoke.
            method.invoke(claz, gameObject, functionName, message);
        } catch (Throwable e) {
            if (sandbox) {
                Log.e(TAG, "sendMessage, Throwable: " + e.toString());
            }
        }
    }

}
