/*
 * Bridges a Unity game to a native login library. init copies the library through DynamicSOLoader
 * and can also verify it; start then loads it, pushes version and server settings from AppInfo
 * plus device identifiers and device and OS strings through native setters, and finishes with a
 * cold start. start only proceeds after init has set mInitialized and the verify result is
 * kSucceeded. Most identifier getters cache their first non-empty value in a static field, and
 * nearly every step catches Throwable and logs only when logging is enabled. Native code can also
 * schedule work on the UI thread or main looper and is called back with the pointer it supplied.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privotix.unityplugin.utils.MD5Utils;
import com.lanrevo.sdk.DeviceInformation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeLogin {
    public static final String TAG = "MLSDK-NativeLogin";
    /**
     * Starts as kSucceeded, so start is not blocked when init runs with verify set to false; only
     * init overwrites it.
     */
    private static DynamicSOLoader.VerifyResult mVerifyResult = DynamicSOLoader.VerifyResult.kSucceeded;
    /**
     * Filled lazily by getCurrentActivity. Every getter that needs a Context or Activity reaches
     * it through that method.
     */
    private static Activity mCurrentActivity = null;
    /**
     * Gates nearly all logging. The two guard errors in start and the errors in the main-thread
     * helpers are logged whether or not this is set.
     */
    private static boolean mLoggable = false;

    /**
     * The same name is passed to DynamicSOLoader for the copy, the verification and the load, so
     * all three act on one library.
     */
    public static final String LibName = "libnativelogin";

    /**
     * Set to true only in init, when the copy or move succeeds, and never reset. A failed init
     * leaves start returning 0.
     */
    private static boolean mInitialized = false;
    public static boolean isInitialized() {
        return mInitialized;
    }

    public static DynamicSOLoader.VerifyResult getVerifyResult() {
        return mVerifyResult;
    }

    public static void setLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    /**
     * Returns 2 once every setter and the cold start have run, and 0 on a failed guard or any
     * Throwable. The library is loaded first so that the native methods below are bound. Settings
     * are pushed before nativeColdStart so the native side has its full configuration when it
     * starts. A Throwable partway through, such as an unbound native method, skips all remaining
     * setters and the cold start.
     */
    public static int start(String externalRealVersion) {
        if (!mInitialized) {
            Log.e(TAG, "start, not initialized");
            return 0;
        }
        if (mVerifyResult != DynamicSOLoader.VerifyResult.kSucceeded) {
            Log.e(TAG, "start, not verified");
            return 0;
        }

        try {
            DynamicSOLoader.getInstance().loadDynamicLibrary(LibName);

            try {
                // Runs in its own try, so a failure to read or send the launch count does not
                // abort the rest of start.
                int launch_count = (int)(AppInfo.getLaunchCount());
                nativeSetLaunchCount(launch_count);
            } catch (Throwable ex) {
                if (mLoggable) Log.e(TAG, "start, nativeSetLaunchCount, Throwable: " + ex.toString());
            }

            nativeSetVersionXML(
                    AppInfo.getVersion(),
                    AppInfo.getLogIP(), AppInfo.getLogPort(),
                    AppInfo.getLoginIP(), AppInfo.getLoginPort(),
                    AppInfo.getReportIP(), AppInfo.getReportPort(),
                    AppInfo.getChannel(), AppInfo.getAdjust(),
                    AppInfo.getReportIPAgent(),
                    AppInfo.getGetVersionUrl());
            // externalRealVersion goes through AppInfo.getExternalRealVersion rather than being
            // sent unchanged. reload sends this same group again.
            nativeSetRealVersionXML(
                    AppInfo.getExternalRealVersion(externalRealVersion),
                    AppInfo.getEngineVersion(), AppInfo.getEngineInnerVersion(), AppInfo.getEngineBuildVersion(), AppInfo.getSaRev());

            // The first calls may block. getDeviceID builds on getDeviceUniqueIdentifier, which
            // can call getAndroidID (waits up to 2 s) and getAdvertisingID (waits up to 3 s).
            // Those two cache even their "none" placeholder, so the setters that follow normally
            // reuse the cached values.
            nativeSetDeviceID(getDeviceID());
            nativeSetDeviceUniqueIdentifier(getDeviceUniqueIdentifier());
            nativeSetDeviceUniqueID(getDeviceUniqueID());
            nativeSetAndroidID(getAndroidID());
            nativeSetAdvertisingID(getAdvertisingID());
            nativeSetAppSetID(getAppSetID());
            nativeSetDRMID(getDRMID());
            nativeSetOAID(getOAID());
            nativeSetMacAddress(getMacAddress());
            nativeSetAccountName(getAccountName());
            nativeSetAuthKey(getAuthKey());
            nativeSetCountry(getCountry());
            nativeSetDeviceInfo(getDeviceInfo());
            // The int results become strings by concatenation, so an unavailable tier or group
            // (-1) is sent as "-1".
            nativeSetAssetsTier(getAssetsTier() + "");
            nativeSetAssetsRegionGroup(getAssetsRegionGroup() + "");
            nativeSetBuildBrand(getBuildBrand());
            nativeSetBuildDevice(getBuildDevice());
            nativeSetDeviceModel(getDeviceModel());
            nativeSetDeviceName(getDeviceName());
            nativeSetOSName(getOSName());
            nativeSetOSVersion(getOSVersion());
            nativeSetOSLanguage(getOSLanguage());

            nativeColdStart();

            return 2;
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "start, Throwable: " + ex.toString());
        }

        return 0;
    }

    /**
     * Yields 0 when the native call throws, for example if start never loaded the library.
     */
    public static int getResult() {
        int result = 0;
        try {
            result = nativeGetResult();
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getResult, Throwable: " + ex.toString());
        }
        return result;
    }

    /**
     * Returns true only when the native call completed without throwing.
     */
    public static boolean onLogicCopyFinished() {
        boolean result = false;
        try {
            nativeOnLogicCopyFinished();
            result = true;
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "onLogicCopyFinished, Throwable: " + ex.toString());
        }
        return result;
    }

    /**
     * A failed copy only logs; verification still runs when requested and its result is stored
     * regardless. A Throwable from either call leaves both flags as they were before.
     */
    public static void init(boolean multiProcesses, boolean verify) {
        try {
            if (DynamicSOLoader.getInstance().copyOrMoveDynamicLibrary(LibName, multiProcesses)) {
                mInitialized = true;
            } else {
                if (mLoggable) Log.w(TAG, "init, copy, failed: " + LibName);
            }
            if (verify) {
                mVerifyResult = DynamicSOLoader.getInstance().verifyDynamicLibrary(LibName);
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "init, Throwable: " + ex.toString());
        }
    }

    private static native void nativeOnLogicCopyFinished();
    private static native void nativeColdStart();
    private static native int nativeGetResult();

    /**
     * These lifecycle and UI hooks are public and called directly with no try/catch. If the
     * library has not been loaded, the caller gets an UnsatisfiedLinkError.
     */
    public static native void nativeOnApplicationStart();
    public static native void nativeOnApplicationResume();
    public static native void nativeOnApplicationFocus(boolean hasFocus);
    public static native void nativeOnApplicationPause();
    public static native void nativeOnApplicationStop();
    public static native void nativeOnNetworkProblemUrlOpen();
    public static native void nativeOnCustomerServiceClick();

    private static native void nativeSetLaunchCount(int launchCount);
    private static native void nativeSetVersionXML(
            String version,
            String logIP,
            int logPort,
            String loginIP,
            int loginPort,
            String reportIP,
            int reportPort,
            String channel,
            String adjust,
            String reportIPAgent,
            String getVersionURL
    );
    private static native void nativeSetRealVersionXML(
            String externalRealVersion,
            String engineVersion,
            String engineInnerVersion,
            String engineBuildVersion,
            String saRev
    );
    private static native void nativeSetDeviceID(String deviceID);
    private static native void nativeSetDeviceUniqueIdentifier(String deviceUniqueIdentifier);
    private static native void nativeSetDeviceUniqueID(String deviceUniqueID);
    private static native void nativeSetAndroidID(String androidID);
    private static native void nativeSetAdvertisingID(String advertisingID);
    private static native void nativeSetAppSetID(String appSetID);
    private static native void nativeSetDRMID(String drmID);
    private static native void nativeSetOAID(String oaid);
    private static native void nativeSetMacAddress(String macAddress);
    private static native void nativeSetAccountName(String accountName);
    private static native void nativeSetAuthKey(String authKey);
    private static native void nativeSetCountry(String country);
    private static native void nativeSetDeviceInfo(String deviceInfo);
    private static native void nativeSetAssetsTier(String assetsTier);
    private static native void nativeSetAssetsRegionGroup(String assetsRegionGroup);
    private static native void nativeSetBuildBrand(String buildBrand);
    private static native void nativeSetBuildDevice(String buildDevice);
    private static native void nativeSetDeviceModel(String deviceModel);
    private static native void nativeSetDeviceName(String deviceName);
    private static native void nativeSetOSName(String osName);
    private static native void nativeSetOSVersion(String osVersion);
    private static native void nativeSetOSLanguage(String osLanguage);

    /**
     * Both receive back the pointer that native code passed to runOnUIThreadFromNative or
     * postOnMainLooperFromNative.
     */
    private static native void nativeRunOnUIThreadCallback(long runnablePtr);
    private static native void nativePostOnMainLooperCallback(long runnablePtr);

    /**
     * Atomic so the splash flag can be set and read safely from different threads without extra
     * locking.
     */
    private static AtomicBoolean mIsSplashVideoFinished = new AtomicBoolean(false);
    public static void setSplashVideoFinished(boolean isFinished) {
        mIsSplashVideoFinished.set(isFinished);
    }
    public static boolean isSplashVideoFinished() {
        return mIsSplashVideoFinished.get();
    }
    /**
     * Re-reads AppInfo for the current activity, then re-sends only the launch count and the
     * real-version settings. Server settings and device identifiers stay as start sent them. Each
     * push has its own try, so one failure does not skip the other.
     */
    public static void reload(String externalRealVersion) {
        if (mLoggable) Log.e(TAG, "reload...");
        AppInfo.reload(getCurrentActivity(), true);

        try {
            int launch_count = (int)(AppInfo.getLaunchCount());
            nativeSetLaunchCount(launch_count);
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "reload, nativeSetLaunchCount, Throwable: " + ex.toString());
        }

        try {
            nativeSetRealVersionXML(
                    AppInfo.getExternalRealVersion(externalRealVersion),
                    AppInfo.getEngineVersion(), AppInfo.getEngineInnerVersion(), AppInfo.getEngineBuildVersion(), AppInfo.getSaRev());
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "reload, nativeSetRealVersionXML: " + externalRealVersion + ", Throwable: " + ex.toString());
        }
    }

    /**
     * Returns false only when the channel equals one of three names, ignoring case, and true
     * otherwise. If reading the channel throws (a null channel fails on equalsIgnoreCase, for
     * example), it also returns true. getAccountName and getAuthKey send an empty string when this
     * is false.
     */
    public static boolean isChannelAvailable() {
        boolean result = false;
        try {
            String channel = AppInfo.getChannel();
            if (channel.equalsIgnoreCase("and_vng")
                    || channel.equalsIgnoreCase("and_ttcloud")
                    || channel.equalsIgnoreCase("and_mlcloud")) {
                result = false;
            } else {
                result = true;
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "isChannelAvailable, Throwable: " + ex.toString());
            result = true;
        }

        if (mLoggable) Log.d(TAG, "isChannelAvailable, ret: " + result);

        return result;
    }

    /**
     * When the channel is available, the account name is simply the device ID. It is not cached
     * here, but getDeviceID caches its own value.
     */
    public static String getAccountName() {
        String result = "";
        try {
            if (isChannelAvailable()) {
                result = getDeviceID();
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getAccountName, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getAccountName, ret: " + result);

        return result;
    }

    public static String getAuthKey() {
        String result = "";
        try {
            if (isChannelAvailable()) {
                // With the advertising ID unavailable, this produces for example
                // "gps_adid=none&android_id=<id>&device_unique_id=<hash>", because the helpers'
                // "none" placeholder is embedded as is.
                result = "gps_adid=" + getAdvertisingID() + "&android_id=" + getAndroidID() + "&device_unique_id=" + getDeviceUniqueID();
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getAuthKey, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getAuthKey, ret: " + result);

        return result;
    }

    /**
     * Empty means not yet computed. If the computation throws before assigning, the field stays
     * empty and the next call tries again.
     */
    private static String mDeviceID = "";
    public static String getDeviceID() {
        if (mDeviceID != null && !mDeviceID.isEmpty()) {
            return mDeviceID;
        }

        try {
            String channel = AppInfo.getChannel();

            // Matching uses contains, so any channel containing "and_test", such as "and_test_cn",
            // gets the "and_test_" prefix. The else branch yields "and_" followed by the
            // identifier.
            if (channel.contains("and_test")) {
                mDeviceID = "and_test_" + getDeviceUniqueIdentifier();
            } else if (channel.contains("and_taptap_test")) {
                mDeviceID = "and_taptest_" + getDeviceUniqueIdentifier();
            } else {
                mDeviceID = "and_" + getDeviceUniqueIdentifier();
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getDeviceID, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getDeviceID, ret: " + mDeviceID);

        return mDeviceID;
    }

    /**
     * Cached in memory and persisted under two preference keys, so the identifier survives
     * restarts.
     */
    private static String mDeviceUniqueIdentifier = "";
    public static String getDeviceUniqueIdentifier() {
        if (mDeviceUniqueIdentifier != null && !mDeviceUniqueIdentifier.isEmpty()) {
            return mDeviceUniqueIdentifier;
        }

        try {
            // The Java-side key is checked first, then the other key. A new value is built only
            // when both are missing or empty. It is then written to both keys, so either key later
            // returns the same value.
            mDeviceUniqueIdentifier = UnityPlayerPrefs.getString(getCurrentActivity(), "__Java_JsonDeviceID__");
            if (mDeviceUniqueIdentifier != null && !mDeviceUniqueIdentifier.isEmpty()) {
                if (mLoggable) Log.d(TAG, "getDeviceUniqueIdentifier, exists java: " + mDeviceUniqueIdentifier);
            } else {
                mDeviceUniqueIdentifier = UnityPlayerPrefs.getString(getCurrentActivity(), "JsonDeviceID");
                if (mDeviceUniqueIdentifier != null && !mDeviceUniqueIdentifier.isEmpty()) {
                    if (mLoggable) Log.d(TAG, "getDeviceUniqueIdentifier, exists csharp: " + mDeviceUniqueIdentifier);
                }
            }

            if (mDeviceUniqueIdentifier == null || mDeviceUniqueIdentifier.isEmpty()) {
                String deviceUniqueID = getDeviceUniqueID();
                String androidID = getAndroidID();
                String advertisingID = getAdvertisingID();
                // A plain concatenation. If both helper lookups time out, the result is the device
                // unique ID hash followed by "nonenone", and that value is persisted.
                mDeviceUniqueIdentifier = deviceUniqueID + androidID + advertisingID;

                UnityPlayerPrefs.setString(getCurrentActivity(), "__Java_JsonDeviceID__", mDeviceUniqueIdentifier);
                UnityPlayerPrefs.setString(getCurrentActivity(), "JsonDeviceID", mDeviceUniqueIdentifier);
                if (mLoggable) Log.d(TAG, "getDeviceUniqueIdentifier, save java and csharp: " + mDeviceUniqueIdentifier);
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getDeviceUniqueIdentifier, Throwable: " + ex.toString());
        }

        if (mDeviceUniqueIdentifier == null || mDeviceUniqueIdentifier.isEmpty()) {
            if (mLoggable) Log.e(TAG, "getDeviceUniqueIdentifier, ret: " + mDeviceUniqueIdentifier);
        }

        return mDeviceUniqueIdentifier;
    }

    private static String mDeviceUniqueID = "";
    // Falls back from the telephony device id to ANDROID_ID and then to the wlan0 MAC address; the result is MD5-hashed.
    public static String getDeviceUniqueID() {
        if (mDeviceUniqueID != null && !mDeviceUniqueID.isEmpty()) {
            return mDeviceUniqueID;
        }

        try {
            try {
                // getDeviceId may throw, for example a SecurityException when the permission is
                // missing. The exception is caught here so the ANDROID_ID fallback still runs.
                TelephonyManager tm = (TelephonyManager) getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE);
                mDeviceUniqueID = tm.getDeviceId();
                if (mLoggable) Log.d(TAG, "getDeviceUniqueID, getDeviceId: " + mDeviceUniqueID);
            } catch (Throwable ex) {
                if (mLoggable) Log.w(TAG, "getDeviceUniqueID, getDeviceId, Throwable: " + ex.toString());
            }
            if (mDeviceUniqueID == null) mDeviceUniqueID = "";
            if (mDeviceUniqueID == "") {
                try {
                    mDeviceUniqueID = Settings.Secure.getString(
                            getCurrentActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (mLoggable) Log.d(TAG, "getDeviceUniqueID, ANDROID_ID: " + mDeviceUniqueID);
                } catch (Throwable ex) {
                    if (mLoggable) Log.w(TAG, "getDeviceUniqueID, ANDROID_ID, Throwable: " + ex.toString());
                }
                if (mDeviceUniqueID == null) mDeviceUniqueID = "";
            }
            if (mDeviceUniqueID == "") {
                BufferedReader reader = null;
                // This initial value is used when the file cannot be opened or read.
                String wlan0Address = "00000000000000000000000000000000";
                try {
                    reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
                    wlan0Address = reader.readLine();
                } catch (Throwable ex) {
                    if (mLoggable) Log.w(TAG, "getDeviceUniqueID, wlan0, Throwable: " + ex.toString());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Throwable ex) {
                        }
                    }
                }
                // Colons are stripped before hashing, e.g. "aa:bb:cc:dd:ee:ff" becomes
                // "aabbccddeeff".
                mDeviceUniqueID = wlan0Address.replace(":", "");
                if (mLoggable) Log.d(TAG, "getDeviceUniqueID, wlan0: " + mDeviceUniqueID);
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getDeviceUniqueID, Throwable: " + ex.toString());
        }
        try {
            // Hashing applies to whichever source supplied the value, and the hash is what gets
            // cached and returned. It runs in its own try, so if hashing fails the raw, unhashed
            // value is cached instead.
            mDeviceUniqueID = MD5Utils.MD5(mDeviceUniqueID).toLowerCase();
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getDeviceUniqueID, MD5, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getDeviceUniqueID, ret: " + mDeviceUniqueID);

        return mDeviceUniqueID;
    }

    private static String mAndroidID = "";
    public static String getAndroidID() {
        if (mAndroidID != null && !mAndroidID.isEmpty()) {
            return mAndroidID;
        }

        try {
            // The placeholder is set before the thread starts, so a timeout returns "none".
            // Because "none" is non-empty, later calls return it from the cache unless the
            // background thread has since overwritten the field.
            mAndroidID = "none";

            final CountDownLatch latch = new CountDownLatch(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // AndroidUtile is tried first. If it yields nothing, the thread polls
                        // DeviceInformation every 10 ms until it reports finished, then reads the
                        // "android_id" parameter. The polling loop has no limit; only the caller's
                        // wait is bounded.
                        String androidId = AndroidUtile.getAndroidId(getCurrentActivity());
                        if (androidId != null && !androidId.isEmpty()) {
                            mAndroidID = androidId;
                        } else {
                            while (!DeviceInformation.IsFinished()) {
                                try {
                                    Thread.sleep(10);
                                } catch (Throwable ex) {
                                }
                                if (mLoggable) Log.d(TAG, "getAndroidID, waiting for DeviceInformation...");
                            }
                            String android_id_info = DeviceInformation.GetParams("android_id");
                            if (android_id_info != null && !android_id_info.isEmpty()) {
                                mAndroidID = android_id_info;
                            }
                        }
                    } finally {
                        // Counted down in finally, so an exception in the lookup still releases
                        // the waiting caller at once.
                        latch.countDown();
                    }
                }
            }).start();

            // Waits at most 2 seconds. The boolean from await is ignored, and whatever the field
            // holds at that moment is returned.
            latch.await(2, TimeUnit.SECONDS);
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getAndroidID, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getAndroidID, ret: " + mAndroidID);

        return mAndroidID;
    }

    private static String mAdvertisingID = "";
    public static String getAdvertisingID() {
        if (mAdvertisingID != null && !mAdvertisingID.isEmpty()) {
            return mAdvertisingID;
        }

        try {
            mAdvertisingID = "none";

            final CountDownLatch latch = new CountDownLatch(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Two sources are tried in order, AppInfo and then AndroidUtile.
                        // DeviceInformation's "gps_adid" parameter is read only if both give
                        // nothing.
                        String advertisingId = AppInfo.getGPSAdId(getCurrentActivity());
                        if (advertisingId == null || advertisingId.isEmpty()) {
                            advertisingId = AndroidUtile.getGPSAdId(getCurrentActivity());
                        }
                        if (advertisingId != null && !advertisingId.isEmpty()) {
                            mAdvertisingID = advertisingId;
                        } else {
                            while (!DeviceInformation.IsFinished()) {
                                try {
                                    Thread.sleep(10);
                                } catch (Throwable ex) {
                                }
                                if (mLoggable) Log.d(TAG, "getAdvertisingID, waiting for DeviceInformation...");
                            }
                            String advertising_id_info = DeviceInformation.GetParams("gps_adid");
                            if (advertising_id_info != null && !advertising_id_info.isEmpty()) {
                                mAdvertisingID = advertising_id_info;
                            }
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            }).start();

            // Allows 3 seconds, one more than the Android ID wait. After that it returns "none" or
            // whatever the thread stored in time.
            latch.await(3, TimeUnit.SECONDS);
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getAdvertisingID, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getAdvertisingID, ret: " + mAdvertisingID);

        return mAdvertisingID;
    }

    private static String mAppSetID = "";
    public static String getAppSetID() {
        if (mAppSetID != null && !mAppSetID.isEmpty()) {
            return mAppSetID;
        }

        try {
            // A null result is normalized to empty below, so the lookup is retried on the next
            // call rather than cached.
            mAppSetID = AndroidUtile.GetAppSetID(getCurrentActivity());
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getAppSetID, Throwable: " + ex.toString());
        }

        if (mAppSetID == null) mAppSetID = "";

        if (mLoggable) Log.d(TAG, "getAppSetID, ret: " + mAppSetID);

        return mAppSetID;
    }

    private static String mDRMID = "";
    public static String getDRMID() {
        if (mDRMID != null && !mDRMID.isEmpty()) {
            return mDRMID;
        }

        MediaDrm mediaDrm = null;
        try {
            // The UUID is built from two fixed longs and passed to MediaDrm. If the constructor
            // throws (for example, an unsupported scheme), the exception is caught and the field
            // stays empty, so the next call retries.
            final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            // The raw device-unique-ID property bytes are MD5-hashed and lowercased, so only the
            // digest is cached.
            mDRMID = MD5Utils.MD5(mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)).toLowerCase();
        } catch (Throwable ex) {
            if (mLoggable) Log.w(TAG, "getDRMID, Throwable: " + ex.toString());
        } finally {
            // Released in finally so the MediaDrm session is closed even when reading the property
            // fails.
            if (mediaDrm != null) {
                try {
                    mediaDrm.close();
                } catch (Throwable ex) {
                }
            }
        }

        if (mDRMID == null) mDRMID = "";

        if (mLoggable) Log.d(TAG, "getDRMID, ret: " + mDRMID);

        return mDRMID;
    }

    private static String mOAID = "";
    public static String getOAID() {
        if (mOAID != null && !mOAID.isEmpty()) {
            return mOAID;
        }

        try {
            // Looked up by reflection, so the plugin still works when that class is absent; the
            // resulting ClassNotFoundException is caught and the OAID stays empty.
            Class<?> cls = Class.forName("com.weltara.sdk.oaidutil.Util");
            if (cls != null) {
                Method GetOAID = cls.getDeclaredMethod("GetOAID", android.app.Activity.class);
                GetOAID.setAccessible(true);
                // The method is static, hence the null receiver. A null return makes toString
                // throw, which is caught and leaves the OAID empty.
                String oaid = GetOAID.invoke(null, getCurrentActivity()).toString();
                if (oaid != null && !oaid.isEmpty()) {
                    mOAID = oaid;
                }
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getOAID, Throwable: " + ex.toString());
        }

        if (mOAID == null) mOAID = "";

        if (mLoggable) Log.d(TAG, "getOAID, ret: " + mOAID);

        return mOAID;
    }

    private static String mMacAddress = "";
    public static String getMacAddress() {
        if (mMacAddress != null && !mMacAddress.isEmpty()) {
            return mMacAddress;
        }

        try {
            // The helper's result is cached only when non-empty; null becomes empty below and is
            // queried again next time.
            mMacAddress = AndroidUtile.getMacAddress(getCurrentActivity());
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getMacAddress, Throwable: " + ex.toString());
        }

        if (mMacAddress == null) mMacAddress = "";

        if (mLoggable) Log.d(TAG, "getMacAddress, ret: " + mMacAddress);

        return mMacAddress;
    }

    /**
     * Not cached. Carriage returns, line feeds and '|' are removed, so the sent value never
     * contains them; a null country yields "".
     */
    public static String getCountry() {
        String result = "";
        String country = "";
        try {
            country = AndroidUtile.getCountry();
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getCountry, Throwable: " + ex.toString());
        }

        if (country != null) {
            result = country.replace("\r", "").replace("\n", "").replace("|", "");
        }

        if (mLoggable) Log.d(TAG, "getCountry, ret: " + result);

        return result;
    }

    public static String getDeviceInfo() {
        String result = "";
        String info = "";
        try {
            // Both preference ints must equal 1 for the compact form; any other value, including
            // the default 0, uses DeviceInformation.LazyGetAll.
            int isOptimizeDeviceInfo = UnityPlayerPrefs.getInt(getCurrentActivity(), "Switch_Optimize_DeviceInfo", 0);
            int isOptimizeDeviceInfoEnabled = UnityPlayerPrefs.getInt(getCurrentActivity(), "Optimize_DeviceInfo", 0);
            if (isOptimizeDeviceInfo == 1 && isOptimizeDeviceInfoEnabled == 1) {
                StringBuilder deviceInfo = new StringBuilder();
                deviceInfo.append("gps_adid=");
                String advertising_id = getAdvertisingID();
                // A "none" advertising ID becomes an empty value here, but the Android ID is
                // appended as is. Example result:
                // "gps_adid=&android_id=none&idfa=&idfv=&os_version=13&device_name=Pixel 7". idfa
                // and idfv are always left empty.
                if (advertising_id != null && !advertising_id.isEmpty() && !advertising_id.contentEquals("none")) {
                    deviceInfo.append(advertising_id);
                } else {
                    deviceInfo.append("");
                }
                deviceInfo.append("&android_id=").append(getAndroidID());
                deviceInfo.append("&idfa=");
                deviceInfo.append("&idfv=");
                deviceInfo.append("&os_version=").append(getOSVersion());
                deviceInfo.append("&device_name=").append(getDeviceModel());
                info = deviceInfo.toString();
            } else {
                info = DeviceInformation.LazyGetAll();
            }

            {
                // Runs after either branch, so every result ends with "&issimulator=1" or
                // "&issimulator=0", based on AndroidUtile.CheckEmulator.
                StringBuilder deviceInfo = new StringBuilder();
                deviceInfo.append(info);
                deviceInfo.append("&issimulator=").append(AndroidUtile.CheckEmulator() ? "1" : "0");
                info = deviceInfo.toString();
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getDeviceInfo, Throwable: " + ex.toString());
        }

        if (info != null) {
            result = info.replace("\r", "").replace("\n", "").replace("|", "");
        }

        if (mLoggable) Log.d(TAG, "getDeviceInfo, ret: " + result);

        return result;
    }

    /**
     * -1 stands for unavailable and is returned whenever the helper throws.
     */
    public static int getAssetsTier() {
        int result = -1;
        try {
            result = AndroidUtile.GetAssetsTier(getCurrentActivity());
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getAssetsTier, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getAssetsTier, ret: " + result);

        return result;
    }

    public static int getAssetsRegionGroup() {
        int result = -1;
        try {
            String group = AndroidUtile.GetAssetsRegionGroup(getCurrentActivity());
            // A non-numeric group makes parseInt throw NumberFormatException, which is caught, so
            // the result stays -1. Empty or null also stays -1.
            if (group != null && !group.isEmpty()) {
                result = Integer.parseInt(group);
            }
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getAssetsRegionGroup, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getAssetsRegionGroup, ret: " + result);

        return result;
    }


    /**
     * Same pattern as getCountry: read a Build field, strip CR, LF and '|', and use "" for null.
     * The next three getters follow it with DEVICE, MODEL and PRODUCT.
     */
    public static String getBuildBrand() {
        String result = "";
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getBuildBrand, Throwable: " + ex.toString());
        }

        if (brand != null) {
            result = brand.replace("\r", "").replace("\n", "").replace("|", "");
        }

        if (mLoggable) Log.d(TAG, "getBuildBrand, ret: " + result);

        return result;
    }

    public static String getBuildDevice() {
        String result = "";
        String device = "";
        try {
            device = Build.DEVICE;
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getBuildDevice, Throwable: " + ex.toString());
        }

        if (device != null) {
            result = device.replace("\r", "").replace("\n", "").replace("|", "");
        }

        if (mLoggable) Log.d(TAG, "getBuildDevice, ret: " + result);

        return result;
    }

    public static String getDeviceModel() {
        String result = "";
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getDeviceModel, Throwable: " + ex.toString());
        }

        if (model != null) {
            result = model.replace("\r", "").replace("\n", "").replace("|", "");
        }

        if (mLoggable) Log.d(TAG, "getDeviceModel, ret: " + result);

        return result;
    }

    public static String getDeviceName() {
        String result = "";
        String product = "";
        try {
            product = Build.PRODUCT;
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getDeviceName, Throwable: " + ex.toString());
        }

        if (product != null) {
            // Unlike the other Build getters, the product name is also lowercased.
            result = product.replace("\r", "").replace("\n", "").replace("|", "").toLowerCase();
        }

        if (mLoggable) Log.d(TAG, "getDeviceName, ret: " + result);

        return result;
    }

    /**
     * Always returns the constant "android"; the try/catch only mirrors the other getters.
     */
    public static String getOSName() {
        String result = "";
        try {
            result = "android";
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getOSName, Throwable: " + ex.toString());
        }

        if (mLoggable) Log.d(TAG, "getOSName, ret: " + result);

        return result;
    }

    public static String getOSVersion() {
        String result = "";
        String version = "";
        try {
            // Not cached, so every call asks AndroidUtile again and applies the same character
            // stripping.
            version = AndroidUtile.getAndroidVersion();
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getOSVersion, Throwable: " + ex.toString());
        }

        if (version != null) {
            result = version.replace("\r", "").replace("\n", "").replace("|", "");
        }

        if (mLoggable) Log.d(TAG, "getOSVersion, ret: " + result);

        return result;
    }

    public static String getOSLanguage() {
        String result = "";
        String language = "";
        try {
            language = AndroidUtile.getCurrentLanguage();
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getOSLanguage, Throwable: " + ex.toString());
        }

        if (language != null) {
            result = language.replace("\r", "").replace("\n", "").replace("|", "");
        }

        if (mLoggable) Log.d(TAG, "getOSLanguage, ret: " + result);

        return result;
    }

    /**
     * Cached once non-null. If UnityBridge returns null or throws, the next call tries again.
     * Callers that dereference a null result throw, and their own catch blocks absorb it.
     */
    public static Activity getCurrentActivity() {
        if (null != mCurrentActivity) {
            return mCurrentActivity;
        }
        try {
            mCurrentActivity = UnityBridge.getCurrentActivity();
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "getCurrentActivity, Throwable: " + ex.toString());
        }
        return mCurrentActivity;
    }

    public static void customerServiceClick() {
        try {
            nativeOnCustomerServiceClick();
        } catch (Throwable ex) {
            if (mLoggable) Log.e(TAG, "customerServiceClick, Throwable: " + ex.toString());
        }
    }

    /**
     * Native code passes an activity and an opaque pointer. The Runnable runs on that activity's
     * UI thread and hands the pointer back through nativeRunOnUIThreadCallback. Errors are logged
     * whatever mLoggable is set to.
     */
    public static void runOnUIThreadFromNative(Activity activity, long runnablePtr) {
        try {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mLoggable) Log.d(TAG, "runOnUIThreadFromNative, pid: " + Process.myPid() + ", tid: " + Process.myTid() + ", runnablePtr: " + runnablePtr + ", activity: " + activity.toString());
                                nativeRunOnUIThreadCallback(runnablePtr);
                            } catch (Throwable ex) {
                                Log.e(TAG, "runOnUIThreadFromNative, run, Throwable: " + ex.toString());
                            }
                        }
                    });
        } catch (Throwable ex) {
            Log.e(TAG, "runOnUIThreadFromNative, Throwable: " + ex.toString());
        }
    }

    /**
     * A new Handler on the main looper posts the callback after delayMillis, so this can be called
     * from any thread, including threads with no looper. The pointer goes back through
     * nativePostOnMainLooperCallback on the main thread.
     */
    public static void postOnMainLooperFromNative(long delayMillis, long runnablePtr) {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mLoggable) Log.d(TAG, "postOnMainLooperFromNative, pid: " + Process.myPid() + ", tid: " + Process.myTid() + ", runnablePtr: " + runnablePtr);
                                nativePostOnMainLooperCallback(runnablePtr);
                            } catch (Throwable ex) {
                                Log.e(TAG, "postOnMainLooperFromNative, run, Throwable: " + ex.toString());
                            }
                        }
                    }, delayMillis);
        } catch (Throwable ex) {
            Log.e(TAG, "postOnMainLooperFromNative, Throwable: " + ex.toString());
        }
    }
}
