/*
 * Wraps the Bugly crash-reporting library behind the plugin's ICrashSDK interface, keeping every
 * setting in static fields and a private SharedPreferences file. InitConfig writes a JSON
 * configuration into that file. init and InitJava later read it back through loadLocalConfig,
 * which overlays the installed package's version name, and then build and start Bugly on the main
 * thread. sContext and mainHandler are set only by InitJava and gate the other entry points, so
 * calls made before it return silently or are dropped. Values stored by InitConfig or SetEnable
 * reach Bugly only when a later InitJava builds the BuglyBuilder.
 */
package com.privotix.unityplugin.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.ICrashSDK;
import com.tencent.bugly.library.Bugly;
import com.tencent.bugly.library.BuglyBuilder;
import com.tencent.bugly.library.BuglyLogLevel;
import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.upload.UploadHandleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BuglySDK implements ICrashSDK {
    /**
     * Gates all logging in this class; init sets it from AppInfo.isDebugMode, InitConfig from its
     * JSON, and SetDebug directly, so whichever runs last wins.
     */
    private static boolean DEBUG = false;
    private static final String TAG = "BUGLY";
    /**
     * Preferences file shared by the writers InitConfig and SetEnable and the reader
     * loadLocalConfig; the key names below must match on both sides.
     */
    private static final String SP_BUGLY = "__bugly__";
    private static final String SP_BUGLY_ENABLE = "enable";
    private static final String SP_BUGLY_APPID = "appid";
    private static final String SP_BUGLY_APPKEY = "appkey";
    private static final String SP_BUGLY_ZONEID = "zoneid";
    private static final String SP_BUGLY_DEVICEID = "deviceid";
    private static final String SP_BUGLY_USERID = "userid";
    private static final String SP_BUGLY_CHANNEL = "channel";
    private static final String SP_BUGLY_SERVERREGION = "serverRegion";
    private static final String SP_BUGLY_APP_NAME = "appName";
    private static final String SP_BUGLY_APP_VERSION = "app_version";
    private static final String SP_BUGLY_APP_VERSION_CODE = "version_code";
    private static final String SP_BUGLY_UPDATE_VERSION_CODE = "update_version_code";
    /**
     * Null until InitJava runs; SetEnable, AddTags and PostException treat null as not yet
     * initialised and return.
     */
    private static Context sContext;
    /**
     * Created once. When non-null, Bugly initialisation has been scheduled, so repeated InitJava
     * calls stop early; while it is null, runOnMainThread discards work.
     */
    private static Handler mainHandler;
    /**
     * These initial values hold only until loadLocalConfig overwrites every field it reads, from
     * stored preferences or their defaults.
     */
    private static boolean enable = true;
    private static String appId = "YOUR_BUGLY_APP_ID";
    private static String appKey = "YOUR_BUGLY_APP_KEY";
    private static String zoneId;
    private static String userId;
    private static String channel;
    /**
     * Set by init; when non-empty, its dots are stripped to form updateVersionCode, so "2.3.1"
     * becomes "231" and replaces the stored value.
     */
    private static String sClientVersion;
    private static int serverRegion = 20;
    private static String appName;
    private static String appVersion;
    private static String appVersionCode;
    private static String deviceId;
    private static String updateVersionCode;

    public static void SetDebug(boolean enable){
        DEBUG = enable;
    }

    public static void InitJava(Application app, String buildType, boolean isGameProcess) {
        try {
            // sContext is assigned before the enable check, so it stays non-null even when
            // reporting is disabled and mainHandler is never created.
            sContext = app.getApplicationContext();
            if (sContext == null){
                return;
            }
            // Must run before the enable check, because enable comes from preferences; it also
            // runs on repeat calls and refreshes the statics even though Bugly is not rebuilt.
            loadLocalConfig(sContext);
            if (!enable){
                return;
            }
            if(mainHandler != null)
            {
                return;
            }
            // The handler must exist before runOnMainThread is called, otherwise the init runnable
            // below would be discarded.
            mainHandler = new Handler(Looper.getMainLooper());
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The runnable reads the static fields when it executes, which may be
                        // after a post to the main looper rather than immediately.
                        BuglyBuilder buglyBuilder = new BuglyBuilder(BuglySDK.appId, BuglySDK.appKey);
                        // With an empty deviceId, uniqueId is left at whatever BuglyBuilder
                        // assigns itself.
                        if (!TextUtils.isEmpty(deviceId)){
                            if (DEBUG){
                                Log.d(TAG, "SetUniqueID:" + deviceId);
                            }
                            buglyBuilder.uniqueId = deviceId;
                        }
                        buglyBuilder.userId = userId;
                        buglyBuilder.deviceModel = Build.MODEL;
                        buglyBuilder.appVersion = appVersion;
                        buglyBuilder.buildNumber = updateVersionCode;
                        // These builder values are fixed here and do not depend on DEBUG or on
                        // stored configuration.
                        buglyBuilder.appVersionType = "Release";
                        buglyBuilder.appChannel = channel;
                        buglyBuilder.logLevel = BuglyLogLevel.LEVEL_DEBUG;
                        buglyBuilder.enableAllThreadStackCrash = true;
                        buglyBuilder.enableAllThreadStackAnr = true;
                        buglyBuilder.enableCrashProtect = true;
                        buglyBuilder.debugMode = true;
                        // Both listeners are defined below and only log when DEBUG is on.
                        buglyBuilder.setCrashHandleListener(onCrashHandleListener);
                        buglyBuilder.setUploadHandleListener(crashUploadHandler);

                        Bugly.init(app, buglyBuilder);
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.e(TAG, "Init 1, Exception:" + e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (DEBUG){
                Log.e(TAG, "Init 0, Exception:" + e.toString());
            }
        }
    }

    /**
     * Parses callbackStr as a JSON object and persists each key, falling back to its default when
     * the key is absent. It changes no in-memory field except DEBUG and the user id sent to Bugly.
     * An empty string returns before DEBUG is touched.
     */
    public static void InitConfig(android.app.Activity activity, String callbackStr){
        if (DEBUG){
            Log.d(TAG, "CrashInitConfig, parameter: " + callbackStr);
        }
        if (TextUtils.isEmpty(callbackStr)){
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(callbackStr);
            int debug = jsonObject.optInt("debug", 0);
            // Any debug value other than 1, including a missing key, turns logging off.
            DEBUG = (debug == 1);
            SharedPreferences p = activity.getSharedPreferences(SP_BUGLY, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = p.edit();
            editor.putString(SP_BUGLY_APPID, jsonObject.optString("appId", "YOUR_BUGLY_APP_ID"));
            editor.putString(SP_BUGLY_APPKEY, jsonObject.optString("appKey", "YOUR_BUGLY_APP_KEY"));
            editor.putString(SP_BUGLY_ZONEID, jsonObject.optString("zoneId", "0"));
            editor.putString(SP_BUGLY_CHANNEL, jsonObject.optString("channel", "and_cn"));
            editor.putString(SP_BUGLY_DEVICEID, jsonObject.optString("deviceId", ""));
            String sUserId = jsonObject.optString("userId", "0");
            editor.putString(SP_BUGLY_USERID, sUserId);
            // Sends the id to Bugly straight away, before the editor is applied, and not through
            // the main-thread handler.
            updateUserId(activity, sUserId);
            try{
                // serverRegion arrives as a string; a non-numeric value such as "abc" throws
                // NumberFormatException, which is caught here, so that key alone is not written
                // and the remaining keys are still saved.
                editor.putInt(SP_BUGLY_SERVERREGION, Integer.parseInt(jsonObject.optString("serverRegion", "20")));
            }catch (Exception e){
                if (DEBUG){
                    Log.e(TAG, "CrashInitConfig, Exception: " + e.toString());
                }
            }
            editor.putString(SP_BUGLY_APP_NAME, jsonObject.optString("appName", "SGame"));
            editor.putString(SP_BUGLY_APP_VERSION, jsonObject.optString("appVersion", "1.0"));
            editor.putString(SP_BUGLY_APP_VERSION_CODE, jsonObject.optString("appVersionCode", "1"));
            editor.putString(SP_BUGLY_UPDATE_VERSION_CODE, jsonObject.optString("updateVersionCode", "1"));

            // apply writes asynchronously. Malformed JSON throws at the constructor above, before
            // the editor exists, so nothing is stored.
            editor.apply();
        }catch (Exception e){
            if (DEBUG){
                Log.e(TAG, "CrashInitConfig, Exception: " + e.toString());
            }
        }
    }

    /**
     * Skips an empty id and "0", the value InitConfig uses when userId is missing, so the default
     * is never sent to Bugly.
     */
    public static void updateUserId(android.app.Activity activity, String sUserId){
        if (TextUtils.isEmpty(sUserId) || sUserId.contentEquals("0")){
            return;
        }
        if (DEBUG){
            Log.d(TAG, "updateUserId, parameter: " + sUserId);
        }
        Bugly.updateUserId(activity, sUserId);
    }

    /**
     * Only persists the flag: 1 enables, any other value disables. It takes effect when
     * loadLocalConfig runs in a later InitJava, and InitJava must have set sContext first.
     */
    public static void SetEnable(int value){
        if (sContext == null){
            return;
        }
        SharedPreferences p = sContext.getSharedPreferences(SP_BUGLY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(SP_BUGLY_ENABLE, value == 1);
        editor.apply();
    }

    /**
     * Applies labels on the main thread; if mainHandler was never created, for example because
     * reporting was disabled at init, runOnMainThread discards the call.
     */
    public static void AddTags(final String parameter){
        if (sContext == null){
            return;
        }
        if (TextUtils.isEmpty(parameter)){
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (DEBUG){
                        Log.d(TAG, "AddTags:" + parameter);
                    }

                    Bugly.setCaseLabels(parameter);
                } catch (Throwable e){
                    if (DEBUG){
                        Log.e(TAG, "AddTags, Exception:" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Calls Bugly on the caller's thread, not through the handler. Because sContext is set even
     * when reporting is disabled, the call still reaches Bugly in that case.
     */
    public static void PostException(int crashType, String exceptionTitle, String exceptionReason, final String callStack, String params){
        if (sContext == null){
            return;
        }
        try{
            Map<String, String> additionalInformation = new HashMap();
            if (!TextUtils.isEmpty(params)){
                // Flattens the top-level JSON into strings; optString renders nested values as
                // JSON text, so {"level":3,"tags":["a"]} yields level→"3" and tags→"[\"a\"]".
                // Invalid JSON lands in the catch and nothing is posted.
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> keys = jsonObject.keys();
                if (keys == null){
                    return;
                }
                while (keys.hasNext()){
                    String key = keys.next();
                    additionalInformation.put(key, jsonObject.optString(key));
                }
            }
            if (DEBUG){
                Log.d(TAG, "PostException:" + crashType + " " + exceptionTitle + " " + exceptionReason + " " + additionalInformation.toString());
            }
            Bugly.postException(crashType, exceptionTitle, exceptionReason, callStack, additionalInformation);
        }catch (Throwable e){
            if (DEBUG){
                Log.e(TAG, "AddCustomParams, Exception:" + e.toString());
            }
        }
    }

    /**
     * Rebuilds every static setting from preferences, overlays version data from the installed
     * package and from sClientVersion, and ends with channel fixed to a non-empty value.
     */
    private static void loadLocalConfig(Context context) {
        SharedPreferences p = context.getSharedPreferences(SP_BUGLY, Activity.MODE_PRIVATE);
        enable = p.getBoolean(SP_BUGLY_ENABLE, true);
        appId = p.getString(SP_BUGLY_APPID, "YOUR_BUGLY_APP_ID");
        appKey = p.getString(SP_BUGLY_APPKEY, "YOUR_BUGLY_APP_KEY");
        zoneId = p.getString(SP_BUGLY_ZONEID, "0");
        userId = p.getString(SP_BUGLY_USERID, "0");
        // A channel set by init() is kept; the stored one only stands in when it is empty.
        if (TextUtils.isEmpty(channel)){
            channel = p.getString(SP_BUGLY_CHANNEL, "");
        }
        serverRegion = p.getInt(SP_BUGLY_SERVERREGION, 20);
        appName = p.getString(SP_BUGLY_APP_NAME, "SGame");
        deviceId = p.getString(SP_BUGLY_DEVICEID, "");
        appVersion = p.getString(SP_BUGLY_APP_VERSION, "1.0");
        appVersionCode = p.getString(SP_BUGLY_APP_VERSION_CODE, "1");
        updateVersionCode = p.getString(SP_BUGLY_UPDATE_VERSION_CODE, "1");

        // A non-empty package version name replaces the stored appVersion, already cut to at most
        // three dot-separated parts.
        String versionName = readAppVersionName(context);
        if(!TextUtils.isEmpty(versionName)){
            appVersion = versionName;
            appVersionCode = appVersion.replace(".", "");
        }

        // Recomputes the code from appVersion in every case, so "1.2.3" gives "123" and the stored
        // version_code value never survives this method.
        appVersionCode = appVersion.replaceAll("\\.","");
        if (!TextUtils.isEmpty(sClientVersion)){
            updateVersionCode = sClientVersion.replaceAll("\\.","");
        }
        // Covers the case where neither init nor preferences supplied a channel, so Bugly always
        // receives a non-empty string.
        if(TextUtils.isEmpty(channel)){
            channel = "nil";
            if (DEBUG){
                Log.e(TAG, "loadLocalConfig, channel error, set the default value to `nil`");
            }
        }
        if (DEBUG){
            Log.d(TAG, "loadLocalConfig, enable:" + enable + "\tappId:" + appId
                    + "\tzoneId:" + zoneId + "\tuserId:" + userId + "\tchannel:" + channel + "\tserverRegion:" + serverRegion
                    + " appName:" + appName + " appVersion:" + appVersion + " appVersionCode:" + appVersionCode + " updateVersionCode:" + updateVersionCode);
        }
    }

    private static String readAppVersionName(Context context) {
        try  {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if(!TextUtils.isEmpty(versionName)) {
                String[] split = versionName.split("\\.");
                StringBuilder stringBuilder = new StringBuilder();
                int length = Math.min(split.length, 3);
                for (int i = 0; i < length; i++) {
                    if (i != 0) {
                        stringBuilder.append('.');
                    }
                    stringBuilder.append(split[i]);
                }
                return stringBuilder.toString();
            }
        } catch(Throwable e) {
            if (DEBUG){
                Log.d(TAG, "readAppVersionName, Exception: " + e.toString());
            }
        }
        return "";
    }

    /**
     * Runs inline when already on the main looper and posts otherwise; with no handler yet, the
     * runnable is dropped without notice.
     */
    private static void runOnMainThread(Runnable run) {
        if(mainHandler == null) {
            return;
        }
        if(Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(run);
        } else {
            run.run();
        }
    }

    /**
     * Each test method passes a fixed code to Bugly.testCrash; this one runs on the calling
     * thread.
     */
    public static void TestCrash_Java(){
        Bugly.testCrash(100);
    }

    public static void TestCrash_Native(){
        Bugly.testCrash(101);
    }

    /**
     * Goes through runOnMainThread, so nothing happens before InitJava has created the handler.
     */
    public static void TestCrash_ANR(){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Bugly.testCrash(102);
            }
        });
    }

    /**
     * Allocates 1 GiB arrays on a background thread until allocation fails; the list keeps every
     * array reachable, so none can be collected.
     */
    public static void TestCrash_OOM(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<byte[]> list = new ArrayList<byte[]>();
                while (true)
                    list.add(new byte[1024 * 1024 * 1024]);
            }
        }).start();
    }

    /**
     * Each callback only logs when DEBUG is on; the extra-data callbacks return null and the
     * boolean callbacks return false, and Bugly decides what those results mean.
     */
    private static CrashHandleListener onCrashHandleListener = new CrashHandleListener() {
        @Override
        public byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime) {
            if (DEBUG){
                Log.d(TAG, "getCrashExtraData:" + isNativeCrashed + "  " + crashType + "  " + crashAddress + "  " + crashStack + "  " + nativeSiCode + "  " + crashTime);
            }
            return null;
        }
        @Override
        public String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime) {
            if (DEBUG){
                Log.d(TAG, "getCrashExtraMessage:" + isNativeCrashed + "  " + crashType + "  " + crashAddress + "  " + crashStack + "  " + nativeSiCode + "  " + crashTime);
            }
            return null;
        }
        @Override
        public boolean onCrashHandleEnd(boolean isNativeCrashed) {
            if (DEBUG){
                Log.d(TAG, "onCrashHandleEnd:" + isNativeCrashed);
            }
            return false;
        }
        @Override
        public void onCrashHandleStart(boolean isNativeCrashed) {
            if (DEBUG){
                Log.d(TAG, "onCrashHandleStart:" + isNativeCrashed);
            }
        }
        @Override
        public boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashMessage, String crashAddress, String crashStack, int nativeSiCode, long crashTime, String userId, String deviceId, String crashUuid, String processName) {
            if (DEBUG){
                Log.d(TAG, "getCrashExtraMessage:" + isNativeCrashed + "  " + crashType + "  " + crashMessage + "  " + crashAddress + "  " + crashStack + "  " + nativeSiCode + " "  + crashTime + "  " + userId + "  " + deviceId + "  " + crashUuid + "  " + processName);
            }
            return false;
        }
    };

    /**
     * Logs the start and end of each upload when DEBUG is on, and takes no other action.
     */
    private static UploadHandleListener crashUploadHandler  = new UploadHandleListener() {
        @Override
        public void onUploadEnd(int requestKey, int responseKey, long sent, long received, boolean result, String exMsg) {
            if (DEBUG){
                Log.d(TAG, "onUploadEnd:" + requestKey + "  " + responseKey + "  " + sent + "  " + received + "  " + result + "  " + exMsg);
            }
        }

        @Override
        public void onUploadStart(int requestKey) {
            if (DEBUG){
                Log.d(TAG, "onUploadStart:" + requestKey);
            }
        }
    };

    /**
     * channel and clientVersion must be stored before InitJava, because loadLocalConfig reads both
     * while building the configuration.
     */
    @Override
    public void init(Application application, String buildType, boolean isGameProcess, String channel, String clientVersion) {
        DEBUG = AppInfo.isDebugMode();
        BuglySDK.channel = channel;
        BuglySDK.sClientVersion = clientVersion;
        InitJava(application, buildType, isGameProcess);
    }

    @Override
    public String getName() {
        return "Bugly";
    }
}
