/*
 * Finds a writable persistent data directory and an assets subfolder name, caches both in static
 * fields, and joins them into one path. GetPersistentDataPath tries, in order, a path saved in
 * SharedPreferences, the external files directory and the internal files directory, and saves the
 * first usable one back to preferences. GetAssetsDataRelativePath reads manifest metadata once to
 * build a "/name/assets/" fragment. GetPersistentAssetsDataPath combines both and creates the
 * folder. Every lookup goes through ActivityInstanceManager.GetCurrentActivity, so an activity
 * must be available before the first call.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class DeviceEnvironment {
    private static final String TAG = "MLSDK-" + DeviceEnvironment.class.getSimpleName();

    /**
     * Default fragment, used when no manifest metadata overrides it; it keeps the leading and
     * trailing slashes that the joined path relies on.
     */
    private static String mAssetsDataRelativePath = "/dragon2017/assets/";
    /**
     * Set after the first metadata lookup, whether it succeeded or not, so the manifest is read
     * only once per process.
     */
    private static boolean hasReadFromXml = false;

    /**
     * The value is stored as given, without adding slashes. If this runs before the first
     * GetAssetsDataRelativePath call, non-empty manifest metadata will later replace it; after
     * that call the value set here sticks.
     */
    public static void SetAssetsDataRelativePath(String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) {
            Log.e(TAG, "SetAssetsDataRelativePath, relative path is null or empty");
            return;
        }
        mAssetsDataRelativePath = relativePath;
        Log.d(TAG, "SetAssetsDataRelativePath: " + mAssetsDataRelativePath);
    }

    public static String GetAssetsDataRelativePath() {
        if (!hasReadFromXml) {
            try {
                Context activity = ActivityInstanceManager.GetCurrentActivity();
                String pkName = activity.getPackageName();
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkName, PackageManager.GET_META_DATA);
                // When the app has no metadata bundle, the null dereference is caught below and
                // the current fragment is kept.
                String assetsRelativePath = appInfo.metaData.getString("_mlsdk_asset_relative_path");
                if (assetsRelativePath != null && assetsRelativePath.isEmpty() == false) {
                    // A name other than the two expected ones is only logged; it is still used on
                    // the next line.
                    if (false == assetsRelativePath.equals("dragon2017") &&
                            false == assetsRelativePath.equals("dragon2019")) {
                        Log.e(TAG, "GetAssetsDataRelativePath, current value is neither dragon2017 nor dragon2019: " + assetsRelativePath);
                    }
                    // Example: metadata "dragon2019" becomes "/dragon2019/assets/".
                    mAssetsDataRelativePath = "/" + assetsRelativePath + "/assets/";
                }
            } catch (Exception e) {
                Log.e(TAG, "GetAssetsDataRelativePath, NameNotFoundException: " + e.toString());
            }
            // Marked as read even after an exception, so a failed lookup is not retried.
            hasReadFromXml = true;
        }

        return mAssetsDataRelativePath;
    }

    // GetPersistentDataPath + GetAssetsDataRelativePath
    public static String GetPersistentAssetsDataPath() {
        // An empty data path ends the method early with "", which has no trailing slash.
        String dataPath = GetPersistentDataPath();
        String ret = "";
        if (dataPath == null || dataPath.isEmpty()) {
            Log.e(TAG, "GetPersistentAssetsDataPath, persistent data path is null or empty");
            return ret;
        }
        try {
            File folder = new File(dataPath, GetAssetsDataRelativePath());
            ret = folder.getAbsolutePath();
            if (!folder.exists()) {
                Log.d(TAG, "GetPersistentAssetsDataPath, mkdirs: " + ret);
                folder.mkdirs();
            }
        } catch (Throwable tr) {
            Log.e(TAG, "GetPersistentAssetsDataPath, Throwable: " + tr.toString());
        }
        if (ret.endsWith("/") == false) {
            ret += "/";
        }
        return ret;
    }

    private static String mPersistentDataPath = "";
    //return not null
    public static String GetPersistentDataPath(){
        // A path resolved once, or set through SetPersistentDataPath, is returned without checking
        // storage again.
        if (mPersistentDataPath != null && mPersistentDataPath.isEmpty() == false) {
            return mPersistentDataPath;
        }
        SharedPreferences sharedPrefs = null;
        String keyExternalStoragePath = "__x__PersistPath_x__KEY__";
        try {
            // If this throws, sharedPrefs stays null and the later saves return without writing
            // anything.
            sharedPrefs = ActivityInstanceManager.GetCurrentActivity().getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            String cachedPath = sharedPrefs.getString(keyExternalStoragePath, "");
            // A saved path is probed again each time it is loaded, so storage that has since
            // become unwritable falls through to the next choice.
            if (false == cachedPath.isEmpty() && IsPathWriteable(cachedPath)) {
                mPersistentDataPath = cachedPath;
                Log.d(TAG, "GetPersistentDataPath, cached path: " + mPersistentDataPath);
                return mPersistentDataPath;
            }
            Log.w(TAG, "GetPersistentDataPath, empty or not writeable cached path: " + mPersistentDataPath);
        } catch (Throwable tr) {
            Log.e(TAG, "GetPersistentDataPath, Throwable 1: " + tr.toString());
        }

        try {
            Context activity = ActivityInstanceManager.GetCurrentActivity();
            // getExternalFilesDir can return null when external storage is unavailable; the
            // exception that follows is caught and the internal files directory is tried instead.
            String externalPath = activity.getExternalFilesDir("").getAbsolutePath();
            if (false == externalPath.isEmpty() && IsPathWriteable(externalPath)) {
                mPersistentDataPath = externalPath;
                Log.d(TAG, "GetPersistentDataPath, external file path: " + mPersistentDataPath);
                SavePersistentDataPathToSharedPreferences(sharedPrefs, keyExternalStoragePath, mPersistentDataPath);
                return mPersistentDataPath;
            }
            Log.w(TAG, "GetPersistentDataPath, empty or not writeable external file path: " + mPersistentDataPath);
        } catch (Throwable tr) {
            Log.e(TAG, "GetPersistentDataPath, Throwable 2: " + tr.toString());
        }
        try {
            Context activity = ActivityInstanceManager.GetCurrentActivity();
            // The internal files directory is the last choice and is accepted without a
            // writability probe.
            String strFilePath = activity.getFilesDir().getAbsolutePath();
            if (false == strFilePath.isEmpty()) {
                mPersistentDataPath = strFilePath;
                Log.d(TAG, "GetPersistentDataPath, file path: " + mPersistentDataPath);
                SavePersistentDataPathToSharedPreferences(sharedPrefs, keyExternalStoragePath, mPersistentDataPath);
                return mPersistentDataPath;
            }
            Log.w(TAG, "GetPersistentDataPath, empty file path: " + mPersistentDataPath);
        } catch (Throwable tr) {
            Log.e(TAG, "GetPersistentDataPath, Throwable 3: " + tr.toString());
        }
        Log.e(TAG, "GetPersistentDataPath, can not get persistent data path");
        // Nothing is cached on failure, so the next call tries every choice again.
        return "";
    }
    /**
     * Replaces the cached path for this process only; it is not written to preferences. A null or
     * empty value makes the next GetPersistentDataPath resolve from scratch.
     */
    public static void SetPersistentDataPath(String strPath) {
        Log.d(TAG, "SetPersistentDataPath, path: " + strPath);
        mPersistentDataPath = strPath;
        try {
            File folder = new File(mPersistentDataPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } catch (Throwable tr) {
            Log.e(TAG, "SetPersistentDataPath, Throwable: " + tr.toString());
        }
    }

    /**
     * Reports writability by creating a probe file in the directory and deleting it again. Any
     * exception, such as a missing directory or denied permission, yields false.
     */
    public static boolean IsPathWriteable(String path) {
        boolean result = false;
        if (null == path || path.isEmpty()) {
            return false;
        }
        try {
            String file_path_name = "____x_y_z____";
            File outFile = new File(path, file_path_name);
            if (outFile.exists()) {
                outFile.delete();
            }
            outFile.createNewFile();
            outFile.delete();
            result = true;
        } catch (Throwable tr) {
            Log.e(TAG, "IsPathWriteable, Throwable: " + tr.toString());
        }
        return result;
    }

    /**
     * Saves nothing when any argument is null or empty. commit writes synchronously and returns
     * whether it succeeded; apply is a second, asynchronous attempt when commit reports failure.
     */
    private static void SavePersistentDataPathToSharedPreferences(SharedPreferences pref, String key, String value) {
        if (null == pref || null == key || null == value || key.isEmpty() || value.isEmpty()) {
            return;
        }
        try {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            if (false == editor.commit()) {
                editor.apply();
            }
        } catch (Throwable tr) {
            Log.e(TAG, "SavePersistentDataPathToSharedPreferences, Throwable: " + tr.toString());
        }
    }

    public static native int NativeGetCPUArchitecture();

    public static native int NativeGetIL2CPPVersion();
}
