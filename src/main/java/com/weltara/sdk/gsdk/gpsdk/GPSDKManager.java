package com.weltara.sdk.gsdk.gpsdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.IEmulatorCallback;
import com.bytedance.gameprotect.UserConfig;

import java.util.Random;

/**
 * GPSDK Manager
 */
public final class GPSDKManager {

    private static final String TAG = "GPSDKManager";

    private static boolean sInitialized = false;

    private static boolean mIsDebug = false;// for local debug

    /**
     * set debug
     */
    public static void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    private static boolean mIsSandbox = false;// sandbox environment

    /**
     * set Sandbox
     */
    public static void setSandbox(boolean isSandbox) {
        mIsSandbox = isSandbox;
    }

    public static boolean isSandbox() {
        return mIsSandbox;
    }

    /**
     * init GPSDK
     *
     * @param context   context
     * @param appId     APP ID
     * @param region    region
     * @param isSandbox whether to operate sandbox environment or not
     */
    public static void init(final Context context, String appId, int region, boolean isSandbox) {

        //不论是否成功，都不应该对外抛出异常
        try {
            // Stored before the SDK call, so isSandbox() reflects the request even when init then
            // fails.
            setSandbox(isSandbox);
            UserConfig.Builder builder = new UserConfig.Builder(context, appId);
            builder.setRegion(region);
            builder.setSandbox(isSandbox);
            Log.d(TAG, "init app_id:  " + appId + "region  " + region + "isSandbox  " + isSandbox);
            GameProtect.init(builder.build());
            // Set only after GameProtect.init returns without throwing.
            sInitialized = true;
        } catch (Throwable e) {
            Log.e(TAG, "init, Throwable: " + e.toString());
        }
    }


    /**
     * start anti cheat
     */
    public static void startAntiCheat() {
        // Every wrapper catches Throwable, not just Exception, so errors raised by the protection
        // library never reach the caller.
        try {
            Log.d(TAG, "startAntiCheat");
            GameProtect.startAntiCheat();
        } catch (Throwable e) {
            Log.e(TAG, "startAntiCheat, Throwable: " + e.toString());
        }
    }

    /**
     * @param accountType account type
     * @param openId      open id
     * @param server_id   server id
     * @param role_id     role id
     */
    public static void setUserInfo(int accountType, String openId, long server_id, String role_id) {
        try {
            Log.d(TAG, "setUserInfo account_type:  " + accountType + "open_id  " + openId + "server_id  " + server_id + "role_id  " + role_id);
            GameProtect.setUserInfo(accountType, openId, server_id, role_id);
        } catch (Throwable e) {
            Log.e(TAG, "startAntiCheat, Throwable: " + e.toString());
        }
    }

    /**
     * @param deviceId  device id
     * @param installId install id; a random one is passed on when it is empty
     */
    public static void setDeviceInfo(String deviceId, String installId) {
        try {
            // Masking with Long.MAX_VALUE clears the sign bit, so the string is a non-negative
            // decimal in 0..2^63-1. For example, -5 & Long.MAX_VALUE gives 9223372036854775803. A
            // null or empty installId gets a fresh value on every call, because it is not stored.
            String usedInstallId = installId != null && installId.length() != 0 ? installId
                    : String.valueOf(new Random().nextLong() & Long.MAX_VALUE);
            // Logs the caller's installId, not usedInstallId, so a generated id never appears in
            // the log.
            Log.d(TAG, "setDeviceInfo device_id:  " + deviceId + "install_id  " + installId);
            GameProtect.setDeviceInfo(deviceId, usedInstallId);
        } catch (Throwable e) {
            Log.e(TAG, "startAntiCheat, Throwable: " + e.toString());
        }
    }

    /**
     * @param callback     callback function
     * @param delay_millis delay in milliseconds
     */
    public static void isEmulator(IEmulatorCallback callback, long delay_millis) {
        try {
            Log.d(TAG, "isEmulator delay_millis:  " + delay_millis);
            GameProtect.isEmulator(callback, delay_millis);
        } catch (Throwable e) {
            Log.e(TAG, "startAntiCheat, Throwable: " + e.toString());
        }
    }


    /**
     * set priority
     *
     * @param priority priority
     */
    public static void setPriority(int priority) {
        try {
            GameProtect.setPriority(priority);
        } catch (Throwable e) {
            Log.e(TAG, "startAntiCheat, Throwable: " + e.toString());
        }
    }


    /**
     * invoked when risk operation is happened
     *
     * @param info: business scene like: “lottery”, “create_order" etc.
     */
    public static void reportRiskInfo(String info) {
        try {
            Log.d(TAG, "reportRiskInfo sceneName:  " + info);
            GameProtect.reportRiskInfo(info);
        } catch (Throwable e) {
            Log.e(TAG, "startAntiCheat, Throwable: " + e.toString());
        }
    }

}
