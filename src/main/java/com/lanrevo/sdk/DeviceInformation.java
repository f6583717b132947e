/*
 * Collects device, screen, locale, OS and advertising-id values into one shared static map and
 * serializes them as a key=value&key=value string. Init starts a one-time background thread that
 * resolves the ad id and fills the basic entries, while FatchWifiStateInfo, called separately on
 * the caller's thread, adds android_id and mac_md5. Each of these two writers sets its own
 * completion flag and then calls CheckPreBuild, so whichever finishes last builds and caches the
 * full string. GetParams and LazyGetAll read the map under the same ReentrantLock, and both return
 * an empty string until Init has run.
 */
package com.lanrevo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.GooglePlayServicesClient;
import com.privotix.unityplugin.Utile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceInformation {
    private static final String TAG = "MLSDK-DeviceInformation";
    /**
     * Gates only the debug and warning logs; Log.e calls outside an mLoggable check are always
     * written.
     */
    private static boolean mLoggable;
    private static Activity mActivity = null;
    /**
     * Set once and never reset, so any later Init call is ignored, even one passing a different
     * Activity.
     */
    private static boolean mIsInited = false;

    /**
     * The single store for all collected values; every put and get goes through mThreadLock
     * because HashMap is not safe for concurrent access.
     */
    private static Map<String, String> mAllParameters = new HashMap<>();
    private static ReentrantLock mThreadLock = new ReentrantLock();

    /**
     * Set after the Init thread's collection attempt and read by IsFinished together with
     * mIsWifiInfoFinished.
     */
    private static AtomicBoolean mIsBasicFinished = new AtomicBoolean(false);
    private static AtomicBoolean mIsWifiInfoFinished = new AtomicBoolean(false);
    /**
     * Cached serialized string; it stays empty until LazyGetAll runs after both completion flags
     * are true, and from then on it is returned as is.
     */
    private static String mStrAllParameters = "";

    public static void SetLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    public static void Init(Activity activity) {
        Init(activity, true);
    }

    /**
     * Returns immediately; values appear only once the started thread fills the map, so early
     * GetParams calls can return an empty string.
     */
    public static void Init(Activity activity, boolean fatchGPSAdId) {
        if (mIsInited) {
            return;
        }
        // Set before the thread starts so that a second Init call returns at the check above.
        mIsInited = true;
        mActivity = activity;

        Runnable runnable = new Runnable() {
            public void run() {
                if (mLoggable) {
                    Log.d(TAG, "Init, run begin");
                }

                String gps_adId = "";
                final int MAX_TRY_TIME = 3;
                try {
                    // Up to three rounds, each trying GooglePlayServicesClient first and then
                    // AndroidUtile. The loop stops at the first non-null id: if the first call
                    // throws and the fallback returns a value, it ends after round one. If every
                    // attempt yields null, gps_adId ends as null.
                    for (int i = 0; i < MAX_TRY_TIME; ++i) {
                        if (mLoggable) {
                            Log.d(TAG, "Init, run, GPSAdId...");
                        }
                        try {
                            // If getGooglePlayServicesInfo returns null, the chained call throws,
                            // the catch below logs it and the AndroidUtile fallback is tried.
                            gps_adId = GooglePlayServicesClient.getGooglePlayServicesInfo(mActivity).getGpsAdid();
                            if (gps_adId != null) {
                                // 成功啦，，走啦走啦~~
                                break;
                            }
                        } catch (Throwable e) {
                            if (mLoggable) {
                                Log.e(TAG, "Init, run, GPSAdId, getGooglePlayServicesInfo, Throwable: " + e.toString());
                            }
                        }
                        gps_adId = AndroidUtile.getGPSAdId(mActivity);
                        if (gps_adId != null) {
                            // 成功啦，，走啦走啦~~
                            break;
                        }
                    }
                    // A null or empty id is never written to shared preferences, though it is
                    // still stored in the map below.
                    if (gps_adId != null && !gps_adId.isEmpty()) {
                        if (mLoggable) {
                            Log.d(TAG, "Init, run, GPSAdId, now: " + gps_adId);
                        }
                        String cached = Utile.GetSharedPreferences(mActivity, "__GPSAdId__", "");
                        // Writes only when the stored id differs from the fresh one, so an
                        // unchanged id causes no write; a null stored value also skips the write.
                        if (cached != null && !cached.contentEquals(gps_adId)) {
                            if (mLoggable) {
                                Log.d(TAG, "Init, run, GPSAdId, cached: " + cached);
                            }
                            Utile.SetSharedPreferences(mActivity, "__GPSAdId__", gps_adId);
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Init, run, GPSAdId, Throwable: " + e.toString());
                }

                try {
                    // 支持多线程同时GetParams
                    mThreadLock.lock();

                    // 设备信息
                    Resources resources = mActivity.getResources();
                    // mActivity is read from this background thread; its resources supply metrics,
                    // configuration and locale for the entries below.
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration cfg = resources.getConfiguration();
                    Locale locale = AndroidUtile.getLocale(cfg);
                    int screenLayout = cfg.screenLayout;

                    // gps_adid
                    mAllParameters.put("gps_adid", gps_adId);
                    // idfa: 空字符串
                    mAllParameters.put("idfa", "");
                    // idfv: 空字符串
                    mAllParameters.put("idfv", "");
                    // cpu_type
                    mAllParameters.put("cpu_type", AndroidUtile.getCPUType(mActivity));
                    // device_manufacturer
                    mAllParameters.put("device_manufacturer", AndroidUtile.getManufacturer());
                    // device_name
                    mAllParameters.put("device_name", AndroidUtile.getTelModel());
                    // hardware_name
                    mAllParameters.put("hardware_name", AndroidUtile.getHardwareName());
                    // device_type
                    mAllParameters.put("device_type", AndroidUtile.getDeviceType(screenLayout));
                    // display_height
                    mAllParameters.put("display_height", AndroidUtile.getDisplayHeight(dm));
                    // display_width
                    mAllParameters.put("display_width", AndroidUtile.getDisplayWidth(dm));
                    // screen_density
                    mAllParameters.put("screen_density", AndroidUtile.getScreenDensity(dm));
                    // screen_format
                    mAllParameters.put("screen_format", AndroidUtile.getScreenFormat(screenLayout));
                    // screen_size
                    mAllParameters.put("screen_size", AndroidUtile.getScreenSize(screenLayout));
                    // mcc:
                    mAllParameters.put("mcc", "");
                    // mnc:
                    mAllParameters.put("mnc", "");
                    // network_type
                    mAllParameters.put("network_type", "" + AndroidUtile.getNetworkType(mActivity));
                    // country
                    mAllParameters.put("country", AndroidUtile.getCountry(locale));
                    // language
                    mAllParameters.put("language", AndroidUtile.getLanguage(locale));
                    // os_build
                    mAllParameters.put("os_build", AndroidUtile.getBuildName());
                    // os_name
                    mAllParameters.put("os_name", AndroidUtile.getOsName());
                    // os_version
                    mAllParameters.put("os_version", AndroidUtile.getOsVersion());
                } catch (Throwable e) {
                    // A failure partway leaves the entries already put in the map, and the
                    // completion flag below is still set.
                    Log.e(TAG, "Init, run, Throwable: " + e.toString());
                } finally {
                    mThreadLock.unlock();
                }
                // Means the attempt ended, not that it succeeded.
                mIsBasicFinished.set(true);

                if (mLoggable) {
                    Log.d(TAG, "Init, run end");
                }

                // Builds the cache only if FatchWifiStateInfo has already finished; otherwise that
                // method's own call does it.
                CheckPreBuild();
            }
        };
        Thread thread = new Thread(runnable, "MLSDK-DeviceInformation");
        thread.start();
    }

    /**
     * Runs on the calling thread and does not check mIsInited; if it completes before Init, its
     * CheckPreBuild call reaches LazyGetAll, which returns early.
     */
    public static void FatchWifiStateInfo(Context context) {
        if (mLoggable) {
            Log.d(TAG, "FatchWifiStateInfo, begin");
        }

        try {
            // 支持多线程同时GetParams
            mThreadLock.lock();

            // Wifi信息
            // android_id
            mAllParameters.put("android_id", AndroidUtile.getAndroidId(context));
            // mac_md5
            mAllParameters.put("mac_md5", AndroidUtile.getMACMD5(context));
        } catch (Throwable e) {
            Log.e(TAG, "FatchWifiStateInfo, Throwable: " + e.toString());
        } finally {
            mThreadLock.unlock();
        }
        // Set even when the lookups above threw.
        mIsWifiInfoFinished.set(true);

        if (mLoggable) {
            Log.d(TAG, "FatchWifiStateInfo, end");
        }

        CheckPreBuild();
    }

    public static boolean IsFinished() {
        if (mIsBasicFinished.get() == false) {
            return false;
        }
        if (mIsWifiInfoFinished.get() == false) {
            return false;
        }
        return true;
    }

    /**
     * Returns the value with \r, \n and \t removed, or an empty string for a missing, null or
     * empty entry; "abc\n" comes back as "abc".
     */
    public static String GetParams(String key) {
        if (mIsInited == false) {
            Log.e(TAG, "GetParams, not init");
            return "";
        }
        if (key == null || key.isEmpty()) {
            Log.e(TAG, "GetParams, key is null or empty");
            return "";
        }
        String ret = "";
        try {
            // 支持多线程同时GetParams
            mThreadLock.lock();

            if (mAllParameters != null) {
                try {
                    String value = mAllParameters.get(key);
                    if (value != null && !value.isEmpty()) {
                        // 删除回车、换行和制表符
                        value = value.replaceAll("[\\r\\n\\t]", "");
                        ret = value;
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "GetParams, key: " + key + ", get, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "GetParams, key: " + key + ", Throwable: " + e.toString());
        } finally {
            mThreadLock.unlock();
        }
        if (mLoggable) {
            if (ret != null && !ret.isEmpty()) {
                Log.d(TAG, "GetParams, key: " + key + ", ret: " + ret);
            } else {
                // The warning is logged only when the value is empty and collection has not
                // finished, so a value that is simply missing after completion is not reported.
                if (!IsFinished()) {
                    // 可能获取数据时还来不及
                    Log.w(TAG, "GetParams, key: " + key + ", ret: " + ret + ", not finished");
                }
            }
        }
        return ret;
    }

    public static String LazyGetAll() {
        if (mIsInited == false) {
            Log.e(TAG, "LazyGetAll, not init");
            return "";
        }
        // Once cached, the string is returned without taking the lock or rebuilding.
        if (mStrAllParameters != null && !mStrAllParameters.isEmpty()) {
            // 返回缓存的所有参数
            return mStrAllParameters;
        }
        String ret = "";
        try {
            // 支持多线程同时GetParams
            mThreadLock.lock();

            if (mAllParameters != null) {
                try {
                    // Rebuilt on every call until both collections are finished.
                    String parameters = BuildParameters(mAllParameters);
                    if (parameters != null) {
                        // Before completion a partial string is returned but not cached; if
                        // FatchWifiStateInfo has not run yet, it lacks android_id and mac_md5.
                        if (IsFinished()) {
                            // 所有数据准备好才缓存所有参数
                            mStrAllParameters = parameters;
                        } else {
                            // 每次返回新的，等全部获取完了，才保存
                            Log.e(TAG, "LazyGetAll, not finished");
                        }
                        ret = parameters;
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "LazyGetAll, build, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "LazyGetAll, lock, Throwable: " + e.toString());
        } finally {
            mThreadLock.unlock();
        }
        if (mLoggable) {
            Log.d(TAG, "LazyGetAll, ret: " + ret);
        }
        return ret;
    }

    /**
     * Called by both collectors; whichever finishes second sees IsFinished true and fills
     * mStrAllParameters.
     */
    private static void CheckPreBuild() {
        if (IsFinished()) {
            if (mLoggable) {
                Log.d(TAG, "CheckPreBuild...");
            }
            LazyGetAll();
        }
    }

    /**
     * Joins entries in HashMap iteration order, not insertion order; {a=1, b=null} gives "a=1&b="
     * or "b=&a=1".
     */
    private static String BuildParameters(Map<String, String> allParameters) {
        String ret = "";
        if (allParameters != null) {
            StringBuilder stringBuilder = new StringBuilder();

            boolean isFirst = true;
            for (Map.Entry<String, String> entry : allParameters.entrySet()) {
                try {
                    // The separator goes before every entry except the first successfully written
                    // one.
                    if (isFirst == false) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append("=");
                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    } else if (!value.isEmpty()) {
                        // 删除回车、换行和制表符
                        value = value.replaceAll("[\\r\\n\\t]", "");
                    }
                    stringBuilder.append(value);
                    // Cleared only after a full append, so an entry that throws does not move the
                    // separator.
                    isFirst = false;
                } catch (Throwable e) {
                    Log.e(TAG, "BuildParameters, Throwable: " + e.toString());
                }
            }
            ret = stringBuilder.toString();
        }
        return ret;
    }
}
