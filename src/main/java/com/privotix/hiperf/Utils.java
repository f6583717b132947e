/*
 * Collects static helpers for an Android app: heuristics that report whether the app runs on an
 * emulator or a rooted device, a reflective lookup of the current activity from the UnityPlayer
 * class, conversion of org.json trees into plain maps and lists, and copying a bundled asset to a
 * file with retries. CheckEmulator chains the emulator checks and stops at the first positive one.
 * isRoot relies on isExecutable, and CopyAsset relies on copyFile, which closes the streams it is
 * given. Most failures are caught and turned into a false or null result, and most logging happens
 * only when AppInfo.isDebugMode() returns true.
 */
package com.privotix.hiperf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "MobaGame-Utils";

    /**
     * Runs the checks in a fixed order (build properties, known files, then both cpuinfo readers)
     * and returns true at the first positive one, so the later checks are skipped once one
     * matches.
     */
    public static boolean CheckEmulator() {
        if (CheckEmulatorBuild()) {
            return true;
        } else if(CheckEmulatorFiles()) {
            return true;
        } else if(CheckCpuInfo2()) {
            return true;
        } else if(CheckCpuInfo1()) {
            return true;
        }
        return false;
    }

    /**
     * Compares Build fields to fixed markers one field at a time, each in its own try, so a
     * failure while reading one field only skips that field. The method returns true at the first
     * match; for example, BRAND "Generic" matches because equalsIgnoreCase is used.
     */
    public static boolean CheckEmulatorBuild(){
        try {
            // Check the "BOARD" field
            String value = Build.BOARD;
            if ("unknown".equalsIgnoreCase(value)) {
                if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorBuild: " + value);
                return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckEmulatorBuild, BOARD, Throwable: " + throwable.toString());
        }

        try {
            // Check the "BRAND" field
            String value = Build.BRAND;
            if ("generic".equalsIgnoreCase(value)) {
                if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorBuild: " + value);
                return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckEmulatorBuild, BRAND, Throwable: " + throwable.toString());
        }

        try {
            // Check the "DEVICE" field
            String value = Build.DEVICE;
            if ("generic".equalsIgnoreCase(value)) {
                if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorBuild: " + value);
                return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckEmulatorBuild, DEVICE, Throwable: " + throwable.toString());
        }

        try {
            // Check the "HARDWARE" field
            String value = Build.HARDWARE;
            if ("goldfish".equalsIgnoreCase(value) ||
                    "vbox86p".equalsIgnoreCase(value) ||
                    "yes".equalsIgnoreCase(value)) {
                if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorBuild: " + value);
                return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckEmulatorBuild, HARDWARE, Throwable: " + throwable.toString());
        }

        try {
            // Check the "MODEL" field
            String value = Build.MODEL;
            // "sdk" must equal the whole model ignoring case, while the other three are
            // case-sensitive substring tests, so "my emulator" would not match "Emulator"; a null
            // MODEL would throw here and be caught below.
            if ("sdk".equalsIgnoreCase(value) ||
                    value.contains("google_sdk") ||
                    value.contains("Emulator") ||
                    value.contains("Android SDK build for x86")) {
                if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorBuild: " + value);
                return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckEmulatorBuild, MODEL, Throwable: " + throwable.toString());
        }

        try {
            // Check the "PRODUCT" field
            String value = Build.PRODUCT;
            if ("sdk".equalsIgnoreCase(value)) {
                if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorBuild: " + value);
                return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckEmulatorBuild, PRODUCT, Throwable: " + throwable.toString());
        }

        try {
            // Use reflection to check if the device is an emulator
            Method method = Build.class.getMethod("isEmulator");
            if (method != null) {
                // invoke(null) calls it as a static method; a null result would throw on unboxing
                // and also fall to the catch.
                Boolean bool = (Boolean) method.invoke(null);
                if (bool.booleanValue()) {
                    if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorBuild: isEmulator");
                    return true;
                }
            }
        } catch (Throwable throwable) {
            // Ignore
        }
        return false;
    }

    /**
     * Returns true as soon as any one of the listed paths exists; a failure while checking ends
     * the scan and gives false.
     */
    public static boolean CheckEmulatorFiles() {
        try {
            // Check for specific files that are present only in emulators
            String[] knownFiles = {
                    "/system/lib/libc_malloc_debug_qemu.so",
                    "/sys/qemu_trace",
                    "/system/bin/qemu-props"
            };
            for (int i = 0; i < knownFiles.length; i++) {
                File emulatorFile = new File(knownFiles[i]);
                if(emulatorFile.exists()) {
                    if (AppInfo.isDebugMode()) Log.w(TAG, "CheckEmulatorFiles: " + emulatorFile.getAbsolutePath());
                    return true;
                }
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckEmulatorFiles, Throwable: " + throwable.toString());
        }
        return false;
    }

    /**
     * Closes each non-null argument in the order given and swallows close failures, so callers can
     * pass wrappers before the streams they wrap, as CheckCpuInfo1 does. A null array or a null
     * element is simply skipped.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ex) {
                    // Ignore all exceptions during the process of closing the stream
                }
            }
        }
    }

    /**
     * Reads all of /proc/cpuinfo, joins the lines without separators and lowercases the text so
     * matching ignores case; for example, "GenuineIntel" becomes "genuineintel", which contains
     * "intel". An unreadable file leaves cpuInfo empty, which returns false.
     */
    public static boolean CheckCpuInfo1() {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String cpuInfo = "";
        try {
            File cpuFile = new File("/proc/cpuinfo");
            fis = new FileInputStream(cpuFile);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            cpuInfo = sb.toString().toLowerCase();
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckCpuInfo1, Throwable: " + throwable.toString());
        }finally {
            close(br, isr, fis);
        }
        if(cpuInfo == null || cpuInfo.isEmpty() == true) return false;
        boolean bRet = (cpuInfo.contains("intel") || cpuInfo.contains("amd"));
        if(bRet && AppInfo.isDebugMode()) Log.w(TAG, "CheckCpuInfo1: intel or amd");
        return bRet;
    }

    /**
     * Applies the same test as CheckCpuInfo1 but reads through a FileReader and closes only the
     * outer BufferedReader, which also closes the reader it wraps.
     */
    public static boolean CheckCpuInfo2() {
        BufferedReader rd = null;
        String cpuInfo = "";
        try {
            rd = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            cpuInfo = sb.toString().toLowerCase();
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "CheckCpuInfo2, Throwable: " + throwable.toString());
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (Throwable throwable) {
                    // Ignore
                }
            }
        }
        if(cpuInfo == null || cpuInfo.isEmpty() == true) return false;
        boolean bRet = (cpuInfo.contains("intel") || cpuInfo.contains("amd"));
        if(bRet && AppInfo.isDebugMode()) Log.w(TAG, "CheckCpuInfo2: intel or amd");
        return bRet;
    }

    /**
     * Reads the static field currentActivity of com.unity3d.player.UnityPlayer by reflection. Null
     * is returned when the class or field is absent, the access fails, or the field itself holds
     * null, and errors are logged regardless of debug mode.
     */
    public static Activity getCurrentActivity() {
        Activity activity = null;
        try {
            Class UnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            if(UnityPlayer != null) {
                Field field = UnityPlayer.getDeclaredField("currentActivity");
                // setAccessible lets the read succeed even if the field is not public, and
                // get(null) reads it as a static field.
                field.setAccessible(true);
                activity = (Activity) field.get(null);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "getCurrentActivity, Throwable: " + throwable.toString());
        }
        return activity;
    }

    public static int GetBluetoothState () {
        return 0;
    }

    // Json Parser
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        // JSONObject.NULL yields an empty map instead of a conversion; any other object is
        // converted in full by toMap.
        Map<String, Object> retMap = new HashMap<String, Object>();
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Walks every key and replaces nested JSONObject and JSONArray values through recursive toMap
     * and toList calls, leaving strings, numbers, booleans and JSONObject.NULL as they are. For
     * example, {"a":[1,{"b":2}]} becomes a map where a holds a list of 1 and the map {b=2}.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps the array order, index 0 first, and converts nested containers the same way toMap
     * does, so the two methods recurse into each other to any depth.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }



    /**
     * Reports root when either su path exists and its ls listing shows it as executable by its
     * owner; any failure gives false.
     */
    public static boolean isRoot() {
        try {
            //check if /system/bin/su is accessible
            if ((new File("/system/bin/su")).exists() && isExecutable("/system/bin/su")) {
                if (AppInfo.isDebugMode()) Log.d(TAG, "isRoot: " + "/system/bin/su");
                return true;
            }
            //check if /system/xbin/su is accessible
            if ((new File("/system/xbin/su")).exists() && isExecutable("/system/xbin/su")) {
                if (AppInfo.isDebugMode()) Log.d(TAG, "isRoot: " + "/system/xbin/su");
                return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "isRoot, Throwable: " + throwable.toString());
        }
        return false;
    }

    /**
     * Runs ls -l on the path in a separate process and reads only the first output line. In a
     * listing such as "-rwsr-xr-x", index 0 is the file type and index 3 the owner execute flag,
     * so 's' (setuid with execute) or 'x' gives true, while shorter or missing output gives false.
     */
    private static boolean isExecutable(String filePath) {
        Process p = null;
        BufferedReader in = null;
        try{
            String cmd = "ls -l "+ filePath;
            p = Runtime.getRuntime().exec(cmd);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (Throwable throwable) {
            if (AppInfo.isDebugMode()) Log.e(TAG, "isExecutable, Throwable: " + throwable.toString());
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch(Throwable throwable){
                    // Ignore
                }
            }
            // The process is destroyed in finally whichever branch returned, so it does not
            // outlive the check.
            if(p != null){
                p.destroy();
            }
        }
        return false;
    }

    /**
     * Creates toPath if needed, then makes up to ten attempts to copy the asset into
     * toPath/newFileName, stopping at the first success. A mkdirs failure is only logged, so the
     * copy attempts still run and fail on their own if the directory is missing. Only the last
     * recorded failure message is logged, once, after every attempt has failed.
     */
    public static boolean CopyAsset(AssetManager assetManager, String fromAssetPath, String toPath, String newFileName) {
        // mkdirs
        try {
            File f = new File(toPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "CopyAsset, from: " + fromAssetPath + ", to: " + toPath + ", file: " + newFileName + ", mkdirs Throwable: " + throwable.toString());
        }

        // copy assets
        boolean bRet = false;
        int nCopyRetry = 10;
        String stringDebugMessage = "";
        for (int i = 0; i < nCopyRetry; i++) {
            // The asset is opened afresh on each attempt because copyFile consumes and closes the
            // stream it is given.
            try (InputStream in = assetManager.open(fromAssetPath)) {
                try {
                    File newFile = new File(toPath, newFileName);
                    // An existing file is deleted and recreated so each attempt starts from a new
                    // empty file.
                    if (newFile.exists()) {
                        Log.d(TAG, "CopyAsset, i: " + (i + 1) + ", delete exists: " + newFile.getAbsolutePath());
                        newFile.delete();
                    }
                    newFile.createNewFile();
                    // The FileOutputStream is handed to copyFile, which closes it. A false result
                    // without an exception lets the loop run again and leaves the previous message
                    // unchanged.
                    if (copyFile(in, new FileOutputStream(newFile.getAbsolutePath()))) {
                        Log.d(TAG, "CopyAsset, i: " + (i + 1) + ", from: " + fromAssetPath + ", to: " + toPath + ", file: " + newFileName + ", copy finished");
                        bRet = true;
                        break;
                    }
                } catch (Throwable e) {
                    stringDebugMessage = "CopyAsset, i: " + (i + 1) + ", from: " + fromAssetPath + ", to: " + toPath + ", file: " + newFileName + ", copy Throwable: " + e.toString();
                }
            } catch (Throwable e) {
                stringDebugMessage = "CopyAsset, i: " + (i + 1) + ", from: " + fromAssetPath + ", to: " + toPath + ", file: " + newFileName + ", open Throwable: " + e.toString();
            }
        }
        if(bRet == false) {
            Log.e(TAG, stringDebugMessage);
        }
        return bRet;
    }

    /**
     * Copies in 1024-byte chunks, flushing after each write, and returns true only when the input
     * reached end of stream (-1) without an exception; a 2500-byte asset, for example, takes
     * writes of 1024, 1024 and 452 bytes. Both streams are closed afterwards whatever the outcome,
     * so callers must not reuse them.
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
            Log.e(TAG, "copyFile, Throwable: " + throwable.toString());
        }
        if (out != null) {
            try {
                out.close();
            } catch (Throwable throwable) {
                // Ignore
            }
        }
        if(in != null) {
            try {
                in.close();
            } catch (Throwable throwable) {
                // Ignore
            }
        }
        return bRet;
    }
}
