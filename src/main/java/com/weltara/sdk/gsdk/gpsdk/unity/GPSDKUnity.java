package com.weltara.sdk.gsdk.gpsdk.unity;

import android.content.Context;
import android.util.Log;

import com.bytedance.gameprotect.IEmulatorCallback;
import com.weltara.sdk.gsdk.gpsdk.GPSDKManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GPSDK Unity bridge
 */
public final class GPSDKUnity {
    private static final String TAG = "GPSDKUnity";

    private static volatile GPSDKUnity sInstance;

    /**
     * Double-checked locking. The field must stay volatile so that other threads never see a
     * partly constructed instance.
     */
    public static GPSDKUnity getInstance() {
        if (sInstance == null) {
            synchronized (GPSDKUnity.class) {
                if (sInstance == null) {
                    sInstance = new GPSDKUnity();
                }
            }
        }

        return sInstance;
    }

    private GPSDKUnity() {
    }

    /**
     * start anti cheat
     */
    public void startAntiCheat(){
        GPSDKManager.startAntiCheat();
    }

    /**
     * set debug mode
     *
     * @param debug Whether to open the debug mode
     */
    public void SetDebug(boolean debug) {
        GPSDKManager.setDebug(debug);
    }

    /**
     * set sandbox environmental
     *
     * @param isSandbox Whether to open the sandbox environmental
     */
    public void SetSandbox(boolean isSandbox) {
        GPSDKManager.setSandbox(isSandbox);
    }

    /**
     * init
     *
     * @param context  context
     * @param appId    app id
     * @param region   region
     * @param isSandbox whether the operation in sandbox environment
     */
    public void init(final Context context, String appId, int region, boolean isSandbox) {
        GPSDKManager.isSandbox();
        GPSDKManager.init(context, appId, region, isSandbox);
    }

    /**
     * set user info
     *
     * @param accountType account type
     * @param openId      open id
     * @param server_id   server id
     * @param role_id     role id
     */
    public void setUserInfo(int accountType, String openId, long server_id, String role_id) {
        GPSDKManager.setUserInfo(accountType, openId, server_id, role_id);
    }

    /**
     * set device info
     *
     * @param deviceId  device id
     * @param installId install id
     */
    public void setDeviceInfo(String deviceId, String installId) {
        GPSDKManager.setDeviceInfo(deviceId, installId);
    }

    /**
     * identify whether running in an emulator
     *
     * @param gameObjectName   use for sending message.
     * @param gameObjectMethodName   use for sending message.
     * @param delay_millis delay in milliseconds
     */
    public void isEmulator(final String gameObjectName, final String gameObjectMethodName, long delay_millis) {
        // Both outcomes reach the same Unity method. The "resultFunc" value ("onSuccess" or
        // "onFailure") tells the receiver which keys follow. An example is
        // {"resultFunc":"onSuccess","emulator":true,"brand":"x"}. HashMap gives no key order.
        GPSDKManager.isEmulator(new IEmulatorCallback() {
            @Override
            public void OnSuccess(boolean isEmulator, String channel) {
                Map<String, Object> params = new HashMap<>();
                params.put("resultFunc", "onSuccess");
                params.put("emulator", isEmulator);
                // The callback's channel argument is sent under the key "brand".
                params.put("brand", channel);

                sendMessage(gameObjectName, gameObjectMethodName, params);
            }

            @Override
            public void OnFailure(String error) {
                Map<String, Object> params = new HashMap<>();
                params.put("resultFunc", "onFailure");
                params.put("msg", error);

                sendMessage(gameObjectName, gameObjectMethodName, params);
            }
        }, delay_millis);
    }

    /**
     * set priority
     *
     * @param priority priority
     */
    public void setPriority(int priority) {
        GPSDKManager.setPriority(priority);
    }

    /**
     * invoked when risk operation is happened
     *
     * @param info: business scene like: “lottery”, “create_order" etc.
     */
    public void reportRiskInfo(String info) {
        GPSDKManager.reportRiskInfo(info);
    }

    /**
     * Returns "" when conversion throws. The "{}" fallback applies only if toString yields null.
     */
    private static String getJsonFromHashMap(Map<String, Object> map) {
        String jsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject(map);
            jsonStr = jsonObject.toString();
        } catch (Throwable e) {
            Log.e(TAG, "getJsonFromHashMap, JsonParse Throwable: " + e.toString());
        }
        if (jsonStr == null) {
            jsonStr = "{}";
        }
        return jsonStr;
    }

    private static void sendMessage(String gameObjectName, String methodName, Map<String, Object> params) {
        String message = getJsonFromHashMap(params);
        sendMessage(gameObjectName, methodName, message);
    }

    /**
     * Unlike the profiler bridge, empty or null object and method names are passed through
     * unchecked. Only a null message is replaced with "{}".
     */
    private static void sendMessage(String gameObjectName, String methodName, String message) {
        if (message == null) {
            message = "{}";
        }

        try {
            // 此处其实是直接调用 UnityPlayer.UnitySendMessage 这个函数。
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
            if (cls != null) {
                Log.d(TAG, "sendMessage:  " + message);
                Method method = cls.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
                method.invoke(cls, gameObjectName, methodName, message);
            }
        } catch (Throwable e) {
            Log.e(TAG, "sendMessage, Throwable: " + e.toString());
        }
    }

}
