package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONObject;

public class AndroidUtile {
    private static String mGPSAdId = "";
    private static String mAndroidId = "";

    /**
     * Returns a JSON object that maps each thread id of this process to the name in its /proc comm
     * file. Returns "" when the task directory cannot be listed or anything outside the per-thread
     * reads throws.
     */
    public static String GetAllThreadInfo() {
        try {
            String ret = "";
            int pid = android.os.Process.myPid();
            String taskdirname = "/proc/" + pid + "/task";
            File taskdir = new File(taskdirname);
            if (taskdir.exists() && taskdir.isDirectory()) {
                File[] tasks = taskdir.listFiles();
                if (tasks != null) {
                    JSONObject obj = new JSONObject();
                    for (File f : tasks) {
                        if (f.isDirectory() && !f.getName().startsWith(".")) {
                            // Entry names under /proc/<pid>/task are thread ids. A name that does
                            // not parse throws to the outer catch and empties the whole result.
                            int tid = Integer.parseInt(f.getName());
                            String name = null;
                            String commfilename = "/proc/" + pid + "/task/" + tid + "/comm";
                            BufferedReader fr = null;
                            try {
                                fr = new BufferedReader(new FileReader(commfilename));
                                name = fr.readLine();
                                obj.put(String.valueOf(tid), name);
                                fr.close();
                            }
                            catch (Throwable e) {
                            }
                            finally {
                                try {
                                    if (fr != null) {
                                        fr.close();
                                    }
                                }
                                catch (Throwable e) {
                                    // ignore
                                }
                            }
                        }
                    }
                    ret = obj.toString();
                }
            }
            return ret;
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetAllThreadInfo, Throwable: " + e.toString());
            }
        }
        return "";
    }

    public static void Jump2StorageSettings(final Activity activity) {
        // A null activity is ignored. A failed launch, such as no activity handling the intent, is
        // logged instead of thrown.
        if (activity != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                activity.startActivity(intent);
            }
            catch (Throwable e) {
                Log.e("MLSDK-AndroidUtile", "Jump2StorageSettings, Throwable: " + e.toString());
            }
        }
    }

    private static Object getAdvertisingInfoObject(Context context) throws Exception {
        Object advertisingInfoObject = Reflection.invokeStaticMethod(
            "com.google.android.gms.ads.identifier.AdvertisingIdClient",
            "getAdvertisingIdInfo",
            new Class<?>[]{Context.class},
            context);
        return advertisingInfoObject;
    }

    public static String getGPSAdId(Context context) {
        // Only a non-empty id is cached. After a failed lookup the next call queries again.
        if (mGPSAdId != null && !mGPSAdId.isEmpty()) {
            return mGPSAdId;
        }
        try {
            // AdvertisingIdClient.getAdvertisingIdInfo blocks and throws when run on the main
            // thread. Any throwable from the reflective lookup is caught below and leaves the
            // cached value unchanged.
            Object advertisingInfoObject = getAdvertisingInfoObject(context);
            String adid = (String) Reflection.invokeInstanceMethod(advertisingInfoObject, "getId", null);
            if (adid != null && !adid.isEmpty()) {
                mGPSAdId = adid;
                if (Utile.isDebug()) {
                    Utile.LogDebug("MLSDK-AndroidUtile", "getGPSAdId: " + mGPSAdId);
                }
            }
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getGPSAdId, Throwable: " + e.toString());
            }
        }
        return mGPSAdId;
    }

    public static String createUUID() {
        String ret = "";
        try {
            // A random type-4 UUID, 36 characters with hyphens. The result stays "" only if
            // generation throws.
            ret = UUID.randomUUID().toString();
        }
        catch (Throwable e) {
            Log.e("MLSDK-AndroidUtile", "createUUID, Throwable: " + e.toString());
        }
        return ret;
    }

    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            // The source depends on API level: WifiManager below 23, the sysfs file at 23, and
            // NetworkInterface from 24 on. Every level takes one branch, and each helper returns
            // "" rather than null.
            if (Build.VERSION.SDK_INT < 23) {
                mac = getMacAddressFromSystem(context);
            }
            else if (Build.VERSION.SDK_INT == 23) {
                mac = getMacAddressFromFile();
            }
            else if (Build.VERSION.SDK_INT >= 24) {
                mac = getMacAddressFromHardware();
            }
            // Locale.US keeps the upper-casing independent of the device's default locale.
            mac = mac.toUpperCase(Locale.US);
            mac = removeSpaceString(mac);
        }
        catch (Throwable e){
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "getMacAddress, Throwable: " + e.toString());
            }
        }
        if (mac != null && !mac.isEmpty()) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "getMacAddress, ret: " + mac);
            }
        }
        return mac;
    }

    public static String getMacAddressFromSystem(Context context) {
        String mac = "";
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = manager.getConnectionInfo();
            mac = wifi.getMacAddress();
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "getMacAddressFromSystem, Throwable: " + e.toString());
            }
        }
        // Never null; an empty string signals failure. CR, LF, tab and '|' are stripped from
        // whatever was read.
        String ret = (mac == null ? "" : mac.replace("\r", "").replace("\n", "").replace("\t", "").replace("|", ""));
        if (ret != null && !ret.isEmpty()) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "getMacAddressFromSystem, ret: " + ret);
            }
        }
        return ret;
    }

    public static String getMacAddressFromFile() {
        String mac = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            mac = br.readLine();
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "getMacAddressFromFile, Throwable: " + e.toString());
            }
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (Throwable e) {
                    // ignore
                }
            }
        }
        String ret = (mac == null ? "" : mac.replace("\r", "").replace("\n", "").replace("\t", "").replace("|", ""));
        if (ret != null && !ret.isEmpty()) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "getMacAddressFromFile, ret: " + ret);
            }
        }
        return ret;
    }

    public static String getMacAddressFromHardware() {
        String mac = "";
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (int index = 0; index < interfaces.size(); ++index) {
                // The try is per interface, so one interface that throws does not stop the search
                // for wlan0.
                try {
                    NetworkInterface networkInterface = interfaces.get(index);
                    final String name = networkInterface.getName();
                    // The loop does not stop at a match. A later interface also named wlan0 would
                    // overwrite the result.
                    if (name != null && !name.isEmpty() && name.contentEquals("wlan0")) {
                        byte[] bytes = networkInterface.getHardwareAddress();
                        if (bytes != null) {
                            StringBuilder tempString = new StringBuilder();
                            for (int i = 0; i < bytes.length; ++i) {
                                // A Byte formatted with %x is shown as its unsigned value, so byte
                                // 0xAB gives "ab:". Six bytes give "xx:xx:xx:xx:xx:xx:", and the
                                // trailing colon is cut below.
                                tempString.append(String.format("%02x:", bytes[i]));
                            }
                            mac = tempString.toString();
                            if (mac.endsWith(":")) {
                                mac = mac.substring(0, mac.length() - 1);
                            }
                        }
                    }
                }
                catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Log.e("MLSDK-AndroidUtile", "getMacAddressFromHardware, networkInterface, Throwable: " + e.toString());
                    }
                }
            }
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getMacAddressFromHardware, Throwable: " + e.toString());
            }
        }
        String ret = (mac == null ? "" : mac.replace("\r", "").replace("\n", "").replace("\t", "").replace("|", ""));
        if (ret != null && !ret.isEmpty()) {
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "getMacAddressFromHardware, ret: " + ret);
            }
        }
        return ret;
    }

    private static String removeSpaceString(String s) {
        if (s == null) {
            return "";
        }
        // Removes every whitespace character, including inner ones, not just leading and trailing
        // ones.
        s = s.replaceAll("\\s", "");
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return s;
    }

    public static String getMACMD5(Context context) {
        String ret = getMacAddress(context);
        if (ret != null && !ret.isEmpty()) {
            // The MAC arrives upper-cased with whitespace removed, so "AA:BB:CC:DD:EE:FF" is
            // hashed as "AABBCCDDEEFF". Changing case or separators changes the digest.
            ret = ret.replaceAll(":", "");
            ret = md5(ret);
            return ret;
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        // Same caching rule as the advertising id: an empty or null ANDROID_ID is never stored, so
        // it is looked up again next time.
        if (mAndroidId != null && !mAndroidId.isEmpty()) {
            return mAndroidId;
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !androidId.isEmpty()) {
                mAndroidId = androidId;
            }
        }
        catch (Throwable e) {
            Log.e("MLSDK-AndroidUtile", "getAndroidId, Throwable: " + e.toString());
        }
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "getAndroidId: " + mAndroidId);
        }
        return mAndroidId;
    }

    public static String getCPUType(Context context) {
        int cpu = getCPUArchitecture(context);
        switch(cpu) {
            case 1:
                return "x86";
            case 2:
                return "armeabi-v7a";
            case 3:
                return "arm64-v8a";
        }
        // Code 0 and any unlisted code fall back to "armeabi-v7a".
        return "armeabi-v7a";
    }

    public static int getCPUArchitecture(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
            if (appInfo != null) {
                // Codes: 1 = x86, 2 = 32-bit ARM, 3 = arm64, 0 = unknown or failure. getCPUType
                // relies on these values.
                String nativeLibraryDir = (Build.VERSION.SDK_INT > 8) ? appInfo.nativeLibraryDir : ("/data/data/" + appInfo.packageName + "/lib/");
                String lowerDir = nativeLibraryDir.toLowerCase();
                if (lowerDir.contains("x86")) {
                    return 1;
                }
                else if (lowerDir.contains("arm64")) {
                    return 3;
                }
                else if (lowerDir.contains("arm")) {
                    return 2;
                }
                Log.e("MLSDK-AndroidUtile", "getCPUArchitecture, failed from nativeLibraryDir: " + nativeLibraryDir);
                return 0;
            }
        }
        catch (Throwable e) {
            Log.e("MLSDK-AndroidUtile", "getCPUArchitecture, Throwable: " + e.toString());
        }
        return 0;
    }

    public static String readStringField(ObjectInputStream.GetField fields, String field, String defaultValue) {
        return readObjectField(fields, field, defaultValue);
    }

    /**
     * GetField.get throws IllegalArgumentException when the name is not a serializable field of
     * the stream class or its type does not match. The default is then returned.
     */
    public static  <T> T readObjectField(ObjectInputStream.GetField fields, String field, T defaultValue) {
        try {
            return (T)fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {
            Log.e("Util", "readObjectField, Throwable: " + ignore.toString());
        }
        return defaultValue;
    }

    /**
     * Same fallback as readObjectField, but without logging.
     */
    public static boolean readBooleanField(ObjectInputStream.GetField fields, String field, boolean defaultValue) {
        try {
            return fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {}
        return defaultValue;
    }

    public static int readIntField(ObjectInputStream.GetField fields, String field, int defaultValue) {
        try {
            return fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {}
        return defaultValue;
    }

    public static long readLongField(ObjectInputStream.GetField fields, String field, long defaultValue) {
        try {
            return fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {}
        return defaultValue;
    }

    public static boolean equalObject(Object obj1, Object obj2) {
        // Two nulls are equal; exactly one null is not.
        if (obj1 == null || obj2 == null) {
            return obj1 == null && obj2 == null;
        }
        else {
            return obj1.equals(obj2);
        }
    }

    public static boolean equalsDouble(Double value1, Double value2) {
        if (value1 == null || value2 == null) {
            return value1 == null && value2 == null;
        }
        // Compares bit patterns rather than using ==, so NaN equals NaN, while 0.0 and -0.0 count
        // as different.
        return Double.doubleToLongBits(value1) == Double.doubleToLongBits(value2);
    }

    public static boolean equalString(String value1, String value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalEnum(Enum<?> value1, Enum<?> value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalLong(Long value1, Long value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalInt(Integer value1, Integer value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalBoolean(Boolean value1, Boolean value2) {
        return equalObject(value1, value2);
    }

    public static int hashBoolean(Boolean value) {
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashLong(Long value) {
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashString(String value) {
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashEnum(Enum<?> value) {
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashObject(Object obj) {
        return (obj == null ? 0 : obj.hashCode());
    }

    public static String sha1(String s) {
        return hash(s, "SHA-1");
    }

    public static String sha256(String s) {
        return hash(s, "SHA-256");
    }

    public static String md5(String s) {
        return hash(s, "MD5");
    }

    /**
     * Hashes the UTF-8 bytes of s as lower-case hex. Returns null for an unknown algorithm or a
     * null input.
     */
    public static String hash(String s, String algorithm) {
        String ret = null;
        try {
            byte[] stringBytes = s.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(stringBytes, 0, stringBytes.length);
            byte[] bytes = digest.digest();
            ret = convertToHex(bytes);
        }
        catch (Exception ignore) {}
        return ret;
    }

    public static String convertToHex(byte[] bytes) {
        // BigInteger drops leading zero bytes; the zero-padded width restores them.
        BigInteger bi = new BigInteger(1, bytes);
        // For a 16-byte MD5 digest the pattern becomes "%032x". A digest starting 0x00 0x0f still
        // prints as "000f…" with the full 32 characters.
        return formatString("%0" + (bytes.length << 1) + "x", bi);
    }

    public static Locale getLocale(Configuration config) {
        Locale ret = null;
        // From API 24 the first entry of the locale list is used. An empty list yields null.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList locales = config.getLocales();
            if (locales != null && !locales.isEmpty()) {
                ret = locales.get(0);
            }
        }
        if (Build.VERSION.SDK_INT < 24) {
            ret = config.locale;
        }
        return ret;
    }

    public static int getNetworkType(Context context) {
        int ret = -1;
        try {
            // Stays -1 when the telephony service is missing or the call throws.
            ret = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        }
        catch (Throwable e) {
            Log.e("Util", "getNetworkType, Throwable: " + e.toString());
        }
        return ret;
    }

    public static String formatString(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Locale locale) { return locale.getLanguage(); }

    public static String getCountry(Locale locale) { return locale.getCountry(); }

    public static String getBuildName() {
        return Build.ID;
    }

    public static String getHardwareName() {
        return Build.DISPLAY;
    }

    public static String getDeviceType(int screenLayout) {
        // Only the size bits of screenLayout are used. Undefined or unlisted sizes give null.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "phone";

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "tablet";

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            default:
                return null;
        }
    }

    public static String getScreenDensity(DisplayMetrics metrics) {
        int densityDpi = metrics.densityDpi;
        // 0 means the density is unknown. Otherwise 140 to 200 inclusive is "medium": 120 gives
        // "low", 160 "medium", 240 "high".
        if (densityDpi == 0) {
            return null;
        }

        if (densityDpi < 140) {
            return "low";
        }

        if (densityDpi > 200) {
            return "high";
        }
        return "medium";
    }

    public static String getScreenFormat(int screenLayout) {
        // Only the long-screen bits are used, and undefined gives null.
        switch (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_YES:
                return "long";

            case Configuration.SCREENLAYOUT_LONG_NO:
                return "normal";

            case Configuration.SCREENLAYOUT_LONG_UNDEFINED:
            default:
                return null;
        }
    }

    public static String getScreenSize(int screenLayout) {
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            default:
                return null;
        }
    }

    public static String getDisplayWidth(DisplayMetrics metrics) {
        return String.valueOf(metrics.widthPixels);
    }

    public static String getDisplayHeight(DisplayMetrics metrics) {
        return String.valueOf(metrics.heightPixels);
    }

    public static int PopupDialog(final Activity activity, final int popupId, final String title, final String message, final int btnCount, final String btnText1, final String btnText2, final String btnText3) {
        if (Utile.isDebug()) {
            Log.d("MLSDK-AndroidUtile", "PopupDialog");
        }
        int ret = 0;
        try {
            // The popup classes are reached by reflection, and create must be static. A missing
            // class or method, or a failed invocation, leaves the result at 0.
            Class<?> clazz = Class.forName("com.privotix.unityplugin.login.dialog.PopupCreator");
            Method method = clazz.getDeclaredMethod("create", Activity.class, int.class, String.class, String.class, int.class, String.class, String.class, String.class);
            ret = (Integer) method.invoke(null, activity, popupId, title, message, btnCount, btnText1, btnText2, btnText3);
        }
        catch (Exception e) {
            Log.e("MLSDK-AndroidUtile", "PopupDialog, Throwable: " + e.toString());
        }
        if (Utile.isDebug()) {
            Log.d("MLSDK-AndroidUtile", "PopupDialog id:" + ret);
        }
        return ret;
    }

    public static void DismissPopup(final Activity activity, final int popupId) {
        if (Utile.isDebug()) {
            Log.d("MLSDK-AndroidUtile", "DismissPopup, dialogId:" + popupId);
        }
        try {
            // Missing classes or a failed call are only logged in debug builds, so dismissing an
            // unknown popup does nothing.
            Class<?> clazz = Class.forName("com.privotix.unityplugin.login.dialog.BasePopupFragment");
            Method method = clazz.getDeclaredMethod("DismissPopup", Activity.class, int.class);
            method.invoke(null, activity, popupId);
        }
        catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "DismissPopup, Exception: " + e.toString());
            }
        }
    }

    /**
     * Implemented in native code. The library must be loaded before these are called, or
     * UnsatisfiedLinkError is thrown.
     */
    public static native void OnPopupCreated(final int popupId, final int tag);

    public static native void OnPopupResult(final int popupId, final int tag, final int btnResult);

    public interface OnPackageSizeCallback {
        void onStats(long cacheSize, long codeSize, long dataSize);
    }

    public interface WalkDirectoryCallback {
        public void forEach(String filePath);
    }
}
