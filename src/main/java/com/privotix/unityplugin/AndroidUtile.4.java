package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtile {

    /**
     * Each Build field is tested in its own try, so an exception on one field only skips that
     * test. The first match returns true and the rest are not checked.
     */
    private static boolean CheckEmulatorBuild() {
        try {
            String BOARD = android.os.Build.BOARD;
            if ("unknown".equalsIgnoreCase(BOARD)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + BOARD);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, BOARD, Throwable: " + throwable.toString());
            }
        }

        try {
            String BRAND = android.os.Build.BRAND;
            if ("generic".equalsIgnoreCase(BRAND)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + BRAND);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, BRAND, Throwable: " + throwable.toString());
            }
        }

        try {
            String DEVICE = android.os.Build.DEVICE;
            if ("generic".equalsIgnoreCase(DEVICE)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + DEVICE);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, DEVICE, Throwable: " + throwable.toString());
            }
        }

        try {
            // Hardware names that indicate an emulator
            String HARDWARE = android.os.Build.HARDWARE;
            if ("goldfish".equalsIgnoreCase(HARDWARE) || "vbox86p".equalsIgnoreCase(HARDWARE) || "yes".equalsIgnoreCase(HARDWARE)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + HARDWARE);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, HARDWARE, Throwable: " + throwable.toString());
            }
        }

        try {
            String MODEL = android.os.Build.MODEL;
            // The exact "sdk" test ignores case, but the substring tests are case-sensitive. A
            // null MODEL throws inside contains and is handled by the catch.
            if ("sdk".equalsIgnoreCase(MODEL) || MODEL.contains("google_sdk") || MODEL.contains("Emulator") || MODEL.contains("Android SDK build for x86")) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + MODEL);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, MODEL, Throwable: " + throwable.toString());
            }
        }

        try {
            String PRODUCT = android.os.Build.PRODUCT;
            if ("sdk".equalsIgnoreCase(PRODUCT)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + PRODUCT);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, PRODUCT, Throwable: " + throwable.toString());
            }
        }

        try {
            // The method is looked up by reflection, so on a release without it the lookup throws.
            // The exception is ignored and the check falls through to false.
            Method method_isEmulator = Build.class.getMethod("isEmulator");
            if (method_isEmulator != null) {
                Object obj = method_isEmulator.invoke(null);
                if (obj != null && obj instanceof Boolean) {
                    boolean bValue = ((Boolean) obj).booleanValue();
                    if (bValue) {
                        if (Utile.isDebug()) {
                            Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + "isEmulator");
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
        }

        return false;
    }

    /**
     * The existence of any one of these paths counts as a hit. A path that does not exist or
     * cannot be seen just makes exists() return false.
     */
    private static boolean CheckEmulatorFiles() {
        String qemuDriverFile = "/system/lib/libc_malloc_debug_qemu.so";
        String qemuTraceFile = "/sys/qemu_trace";
        String qemuPropsFile = "/system/bin/qemu-props";

        try {
            String[] files = {qemuDriverFile, qemuTraceFile, qemuPropsFile};
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (file.exists()) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorFiles: " + file.getAbsolutePath());
                    }
                    return true;
                }
            }

            return false;
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorFiles, Throwable: " + throwable.toString());
            }
        }

        return false;
    }

    /**
     * Lines are joined without separators and lowercased, so "intel" or "amd" can match anywhere
     * in the file. If the read fails, content stays empty and the result is false.
     */
    private static boolean CheckCpuInfo2() {
        String content = "";
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            StringBuffer localStringBuffer = new StringBuffer();
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                localStringBuffer.append(str);
            }
            content = localStringBuffer.toString().toLowerCase();
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckCpuInfo2, Throwable: " + throwable.toString());
            }
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Throwable localThrowable) {
                }
            }
        }

        if (content != null && !content.isEmpty()) {
            if (content.contains("intel") || content.contains("amd")) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckCpuInfo2: intel or amd");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * This applies the same test as CheckCpuInfo2 but reads through a FileInputStream chain, and
     * all three layers are closed through close().
     */
    private static boolean CheckCpuInfo1() {
        InputStreamReader localInputStreamReader = null;
        BufferedReader localBufferedReader = null;
        FileInputStream localFileInputStream = null;
        String content = "";
        try {
            localFileInputStream = new FileInputStream(new File("/proc/cpuinfo"));
            localInputStreamReader = new InputStreamReader(localFileInputStream);
            localBufferedReader = new BufferedReader(localInputStreamReader);
            StringBuffer localStringBuffer = new StringBuffer();
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                localStringBuffer.append(str);
            }
            content = localStringBuffer.toString().toLowerCase();
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckCpuInfo1, Throwable: " + throwable.toString());
            }
        } finally {
            close(localBufferedReader, localInputStreamReader, localFileInputStream);
        }

        if (content == null || content.isEmpty()) {
            return false;
        }

        if (content.contains("intel") || content.contains("amd")) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "CheckCpuInfo1: intel or amd");
            }
            return true;
        }

        return false;
    }

    private static boolean IsEmulatorX86() {
        String proc_self_maps_path = "/proc/self/maps";
        // Looks in the process memory map for a second libc, an ARM translation layer or x86 runtime images

        boolean ret = false;
        String path_libc = null;
        BufferedReader br = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(proc_self_maps_path);
            br = new BufferedReader(fileReader);
            String lineValue;
            while ((lineValue = br.readLine()) != null) {
                // The path is the text after the last space of the maps line. The first libc.so
                // path seen becomes the reference. Repeats of that same path are expected because
                // one library maps several segments. A second, different libc path ends the scan
                // with true.
                if (lineValue.contains("libc.so")) {
                    int lastIndex = lineValue.lastIndexOf(' ');
                    if (lastIndex != -1) {
                        String curr_path_libc = lineValue.substring(lastIndex + 1);
                        if (!TextUtils.isEmpty(curr_path_libc)) {
                            curr_path_libc = curr_path_libc.trim();
                        }
                        // An empty path, such as from a line ending in a space, leaves the
                        // reference unset, so the next libc.so line takes its place.
                        if (TextUtils.isEmpty(path_libc)) {
                            path_libc = curr_path_libc;
                        } else {
                            if (path_libc != null && !path_libc.equals(curr_path_libc)) {
                                ret = true;
                                if (Utile.isDebug()) {
                                    Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, path: " + path_libc + ", lib: " + curr_path_libc);
                                }
                                break;
                            }
                        }
                    }
                } else if (lineValue.contains("/libhoudini.so")) {
                    ret = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, line: " + lineValue);
                    }
                    break;
                } else if (lineValue.contains("/x86/boot.oat")) {
                    ret = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, line: " + lineValue);
                    }
                    break;
                } else if (lineValue.contains("/x86/base.odex")) {
                    ret = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, line: " + lineValue);
                    }
                    break;
                }
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "IsEmulatorX86, Throwable: " + throwable.toString());
            }
        }

        // The readers are closed after the scan whether it matched, ran to the end or threw.
        if (br != null) {
            try {
                br.close();
            } catch (Throwable throwable) {
            }
        }

        if (fileReader != null) {
            try {
                fileReader.close();
            } catch (Throwable throwable) {
            }
        }

        return ret;
    }

    /**
     * A null array and null elements are skipped. Close exceptions are swallowed so the remaining
     * resources still get closed.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null)
            return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                }
            }
        }
    }


    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        // The JSONObject.NULL sentinel yields an empty map instead of being walked.
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Nested arrays become lists and nested objects become maps, recursively to any depth. Other
     * values, including JSONObject.NULL, are stored unchanged.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = jsonObject.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Element order is kept, and nested values are converted the same way as in toMap.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Copies asset `from` to file `file` under directory `to`. It makes up to 10 attempts, each
     * reopening the asset and recreating the target, and stops at the first complete copy. Only
     * the last attempt's failure is logged, and only when every attempt failed.
     */
    public static boolean CopyAsset(AssetManager am, String from, String to, String file) {
        boolean bRet = false;

        try {
            File dir = new File(to);
            // A failed mkdirs is only logged. The file creation below will then throw on every
            // attempt and the method returns false.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Throwable throwable) {
            Log.e("MLSDK-AndroidUtile", "CopyAsset, from: " + from + ", to: " + to + ", file: " + file + ", mkdirs Throwable: " + throwable.toString());
        }

        int count = 10;
        String strLog = "";
        for (int i = 0; i < count; ++i) {
            try {
                InputStream is = am.open(from);
                try {
                    File f = new File(to, file);
                    // Each attempt starts from a freshly created empty file, so nothing from an
                    // earlier partial attempt remains.
                    if (f.exists()) {
                        Log.d("MLSDK-AndroidUtile", "CopyAsset, i: " + (i + 1) + ", delete exists: " + f.getAbsolutePath());
                        f.delete();
                    }

                    f.createNewFile();
                    // copyFile closes both the asset stream and the output stream whether it
                    // succeeds or not.
                    if (copyFile(is, new FileOutputStream(f.getAbsolutePath()))) {
                        try {
                            Log.d("MLSDK-AndroidUtile", "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", copy finished");
                            bRet = true;
                            break;
                        } catch (Throwable throwable) {
                            bRet = true;
                            strLog = "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", copy Throwable: " + throwable.toString();
                        }
                    }
                } catch (Throwable throwable) {
                    strLog = "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", copy Throwable: " + throwable.toString();
                }
            } catch (Throwable throwable) {
                strLog = "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", open Throwable: " + throwable.toString();
            }
        }

        if (!bRet) {
            Log.e("MLSDK-AndroidUtile", strLog);
        }
        return bRet;
    }

    /**
     * Copies in 1024-byte chunks until end of stream, flushing after each write. It returns false
     * if a read or write threw. Failures while closing are ignored and do not change the result.
     */
    private static boolean copyFile(InputStream in, OutputStream out) {
        boolean bRet = false;

        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            bRet = true;
        } catch (Throwable throwable) {
            bRet = false;
            Log.e("MLSDK-AndroidUtile", "copyFile, Throwable: " + throwable.toString());
        }

        if (out != null) {
            try {
                out.close();
            } catch (Throwable throwable) {
            }
        }

        if (in != null) {
            try {
                in.close();
            } catch (Throwable throwable) {
            }
        }

        return bRet;
    }


    /**
     * Cached total memory in megabytes. A value of 0 means it has not been read yet.
     */
    private static long mTotalMemory = 0;

    public static long GetFreeMemory(Activity activity) {
        long mFreeMemory = 0;

        ActivityManager.MemoryInfo mi = GetMemoryInfo(activity);
        if (mi != null) {
            // availMem is in bytes, and dividing by 1048576 (1024 * 1024) gives megabytes rounded
            // to the nearest one. For example, 1610612736 bytes gives 1536.
            mFreeMemory = Math.round(1.0f * mi.availMem / 1048576);
        }

        return mFreeMemory;
    }

    public static long GetTotalMemory(Activity activity) {
        // The value is read once and then cached. Below API 16 it stays 0, and every call retries
        // and returns 0.
        if (mTotalMemory <= 0) {
            if (Build.VERSION.SDK_INT >= 16) {
                ActivityManager.MemoryInfo mi = GetMemoryInfo(activity);
                mTotalMemory = Math.round((float) 1.0f * mi.totalMem / 1048576);
            }
        }

        return mTotalMemory;
    }

    public static int GetTotalPSS(Activity activity) {
        int totalPss = 0;

        try {
            int[] pids = new int[1];
            pids[0] = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) (activity.getSystemService(Context.ACTIVITY_SERVICE));
            android.os.Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(pids);
            // getTotalPss reports kilobytes, and multiplying by 0.0009765625 (1/1024) gives
            // megabytes, cut down by the int cast: 153600 KB becomes 150. Any failure, including
            // an empty result array, leaves 0.
            totalPss = (int) (mis[0].getTotalPss() * 0.0009765625f);
        } catch (Throwable throwable) {
            Log.e("MLSDK-AndroidUtile", "GetTotalPSS, Throwable: " + throwable.toString());
        }

        return totalPss;
    }

    public static String getCurrentLanguage() {
        String ret = "";
        try {
            // Returns the default locale's language code, or an empty string if reading it throws.
            ret = Locale.getDefault().getLanguage();
        } catch (Throwable throwable) {

        }

        return ret;
    }

    public static String getCountry() {
        String ret = "";
        try {
            // Returns the default locale's country code, which may be empty, or an empty string if
            // reading it throws.
            ret = Locale.getDefault().getCountry();
        } catch (Throwable throwable) {

        }

        return ret;
    }

    public static void ExitGame(Activity a) {
        AndroidUtileInterface.ExitGame(a);
    }

    public static void ReStart(Activity a, int time) {
        AndroidUtileInterface.ReStart(a, time);
    }

    public static long GetFreeDiskSpace() {
        try {
            return GetFreeDiskSpace(Environment.getDataDirectory().getAbsolutePath());
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetFreeDiskSpace, Throwable: " + throwable.toString());
            }
            // This is the same fallback value the path overload uses when StatFs fails.
            return 1024;
        }
    }

    public static long GetFreeDiskSpace(String path) {
        // 1024 is returned unchanged if StatFs throws, otherwise the result is in megabytes.
        long ret = 1024;

        try {
            StatFs stat = new StatFs(path);
            // getAvailableBytes exists from API 18. Older releases multiply the block count by the
            // block size as longs.
            if (Build.VERSION.SDK_INT >= 18) {
                ret = stat.getAvailableBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                ret = availableBlocks * blockSize;
            }
            // Bytes are converted to megabytes rounded to the nearest one. For example,
            // 34359738368 bytes gives 32768.
            ret = Math.round(1.0f * ret / 1048576);
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetFreeDiskSpace(String), Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

    public static long GetTotalDiskSpace() {
        try {
            return GetTotalDiskSpace(Environment.getDataDirectory().getAbsolutePath());
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetTotalDiskSpace, Throwable: " + throwable.toString());
            }
            // This is the same fallback value the path overload uses when StatFs fails.
            return 1024;
        }
    }

    public static long GetTotalDiskSpace(String path) {
        long totalDisk = 1024;

        try {
            StatFs stat = new StatFs(path);
            // getTotalBytes exists from API 18, and the result is converted to megabytes exactly
            // as in GetFreeDiskSpace(String).
            if (Build.VERSION.SDK_INT >= 18) {
                totalDisk = stat.getTotalBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                totalDisk = totalBlocks * blockSize;
            }
            totalDisk = Math.round(1.0f * totalDisk / 1048576);
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetTotalDiskSpace(String), Throwable: " + throwable.toString());
            }
        }

        return totalDisk;
    }

    public static int GetScreenWidth(Context c) {
        int ret = 0;
        try {
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getWidth();
            // From API 19 the real display size is used. From API 13 to 18 getSize is used, and
            // earlier releases use getWidth. Any failure returns 0.
            if (Build.VERSION.SDK_INT >= 19) {
                Point point = new Point();
                display.getRealSize(point);
                ret = point.x;
            } else if (Build.VERSION.SDK_INT >= 13) {
                Point point = new Point();
                display.getSize(point);
                ret = point.x;
            } else {
                ret = display.getWidth();
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetScreenWidth, Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

    public static int GetScreenHeight(Context c) {
        int ret = 0;

        try {
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The height is read before the version branches because only the pre-13 path uses it.
            int mScreenHeigh = display.getHeight();
            if (Build.VERSION.SDK_INT >= 19) {
                Point point = new Point();
                display.getRealSize(point);
                ret = point.y;
            } else if (Build.VERSION.SDK_INT >= 13) {
                Point point = new Point();
                display.getSize(point);
                ret = point.y;
            } else {
                ret = mScreenHeigh;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetScreenHeight, Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

    public static int GetStatusBarHeight(Context c) {
        int statusBarHeight = 38;
        try {
            // The internal status_bar_height resource id is read by reflection. Any failure along
            // this chain returns the starting value 38 as it is, while the success path returns a
            // value converted to dip.
            Class<?> c3 = Class.forName("com.android.internal.R$dimen");
            Object obj = c3.newInstance();
            String field_value = c3.getField("status_bar_height").get(obj).toString();
            int x = Integer.parseInt(field_value);
            // getDimensionPixelSize yields pixels and px2dip turns them into dip. For example, 72
            // px at density 3.0 gives 24.
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(x);
            statusBarHeight = px2dip(c, statusBarHeight);
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "GetStatusBarHeight: " + statusBarHeight);
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetStatusBarHeight, Throwable: " + throwable.toString());
            }
        }

        return statusBarHeight;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number. For
        // example, 75 px at density 2.0 is 37.5 and becomes 38.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float GetScreenDensity(Context context) {
        float ret = 0;
        try {
            float density = context.getResources().getDisplayMetrics().density;
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "GetScreenDensity: " + density);
            }
            // A density of zero or below is reported as 0, the same value returned on failure.
            if (density > 0) {
                ret = density;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetScreenDensity, Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

}
