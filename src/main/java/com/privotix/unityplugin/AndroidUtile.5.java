package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import com.privotix.unityplugin.cpu.CPUTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AndroidUtile {
    private static List<BatteryInfoCallback> mBatteryInfoCallbackList = new ArrayList();

    public static void sendEmail(final String email, final String content, final Activity launcherActivity) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        launcherActivity.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + email)).putExtra("android.intent.extra.TEXT", content));
                    } catch (Throwable thr) {
                        if (Utile.isDebug()) {
                            Utile.LogError("MLSDK-AndroidUtile", "sendEmail, Throwable: " + thr.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "sendEmail, Throwable: " + e.toString());
            }
        }
    }

    public static void UpdateGame(final Activity launcherActivity, final String aUrl, final String aGpUrl) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Uri uri = null;
                        if (aGpUrl == null || aGpUrl.equals("") || isGooglePlayServicesAvailable(ActivityInstanceManager.GetCurrentActivity()) == 0) {
                            uri = Uri.parse(aUrl);
                        } else {
                            uri = Uri.parse(aGpUrl);
                        }
                        Intent it = new Intent("android.intent.action.VIEW", uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (it.resolveActivity(launcherActivity.getPackageManager()) != null) {
                            launcherActivity.startActivity(it);
                        }
                    } catch (Throwable thr) {
                        if (Utile.isDebug()) {
                            Utile.LogError("MLSDK-AndroidUtile", "UpdateGame, error: " + thr.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "UpdateGame, error: " + e.toString());
            }
        }
    }

    public static void OpenBrowser(final Activity launcherActivity, final String url, final String pkgName, final String clsName) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.setClassName(pkgName, clsName);
                        launcherActivity.startActivity(intent);
                    } catch (Throwable thr) {
                        if (Utile.isDebug()) {
                            Utile.LogError("MLSDK-AndroidUtile", "OpenBrowser, error: " + thr.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "OpenBrowser, error: " + e.toString());
            }
        }
    }

    public static void CopyTextToClipboard(final Activity launcherActivity, final String text) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ((ClipboardManager) launcherActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("data", text));
                }
            });
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "CopyTextToClipboard, error: " + thr.toString());
            }
        }
    }

    public static int GetGooglePlayServicesVersionCode(Activity launcherActivity) {
        try {
            return launcherActivity.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetGooglePlayServicesVersionCode, Throwable: " + thr.toString());
            }
            return 0;
        }
    }

    public static String getAndroidVersion() {
        return GetOSVersion();
    }

    public static String getAndroidBuildVersion() {
        try {
            return Build.ID;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getAndroidBuildVersion, Throwable: " + thr.toString());
            }
            return "";
        }
    }

    public static String GetAPKVersionName(Activity launcherActivity) {
        try {
            return launcherActivity.getPackageManager().getPackageInfo(launcherActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int GetAPKVersionCode(Activity launcherActivity) {
        try {
            return launcherActivity.getPackageManager().getPackageInfo(launcherActivity.getPackageName(), 0).versionCode;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetAPKVersionCode, Throwable: " + thr.toString());
            }
            return 0;
        }
    }

    public static int getAndroidVersionCode() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getAndroidVersionCode, Throwable: " + thr.toString());
            }
            return 0;
        }
    }

    // stream 1..5 selects audio stream 0..4; volume is a percentage
    public static void ChangeSoundVolume(Activity launcherActivity, int stream, int volume) {
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }

        try {
            AudioManager audioManager = (AudioManager) launcherActivity.getSystemService("audio");
            switch (stream) {
                case 1:
                    audioManager.setStreamVolume(0, (int) ((((float) audioManager.getStreamMaxVolume(0)) * volume / 100.0f) + 0.5f), 4);
                    break;
                case 2:
                    audioManager.setStreamVolume(1, (int) ((((float) audioManager.getStreamMaxVolume(1)) * volume / 100.0f) + 0.5f), 4);
                    break;
                case 3:
                    audioManager.setStreamVolume(2, (int) ((((float) audioManager.getStreamMaxVolume(2)) * volume / 100.0f) + 0.5f), 4);
                    break;
                case 4:
                    audioManager.setStreamVolume(3, (int) ((((float) audioManager.getStreamMaxVolume(3)) * volume / 100.0f) + 0.5f), 4);
                    break;
                case 5:
                    audioManager.setStreamVolume(4, (int) ((((float) audioManager.getStreamMaxVolume(4)) * volume / 100.0f) + 0.5f), 4);
                    break;
                default:
                    break;
            }
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "ChangeSoundVolume, Exception: " + thr.toString());
            }
        }
    }

    // stream 1..5 selects audio stream 0..4; returns current/max volume
    public static float GetSoundVolume(Activity launcherActivity, int stream) {
        try {
            AudioManager audioManager = (AudioManager) launcherActivity.getSystemService("audio");
            int nVolume = -1;
            int nPercent = 100;
            switch (stream) {
                case 1:
                    nVolume = audioManager.getStreamVolume(0);
                    nPercent = audioManager.getStreamMaxVolume(0);
                    break;
                case 2:
                    nVolume = audioManager.getStreamVolume(1);
                    nPercent = audioManager.getStreamMaxVolume(1);
                    break;
                case 3:
                    nVolume = audioManager.getStreamVolume(2);
                    nPercent = audioManager.getStreamMaxVolume(2);
                    break;
                case 4:
                    nVolume = audioManager.getStreamVolume(3);
                    nPercent = audioManager.getStreamMaxVolume(3);
                    break;
                case 5:
                    nVolume = audioManager.getStreamVolume(4);
                    nPercent = audioManager.getStreamMaxVolume(4);
                    break;
            }
            if (nPercent > 0) {
                return ((float) nVolume) / ((float) nPercent);
            }
            return 0.0f;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetSoundVolume, Exception: " + thr.toString());
            }
        }
        return 0.0f;
    }

    public static boolean filterApp(ApplicationInfo info) {
        if ((info.flags & 128) != 0) {
            return true;
        }
        if ((info.flags & 1) != 0) {
            return false;
        }
        return true;
    }

    public static long[] GetCpusAllCoreFreq() {
        return CPUTools.getAllCPUMaxFreqs();
    }

    public static long GetMaxCpusFreq() {
        return CPUTools.getCPUMaxFreq();
    }

    public static float GetBatteryTemp(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryTemperature(launcherActivity);
    }

    public static int GetBatteryLevel(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryLevel(launcherActivity);
    }

    public static boolean GetBatteryChargingState(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryChargingState(launcherActivity);
    }

    public static String GetBatteryState(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryState(launcherActivity);
    }

    public static void OnRegiesterBatteryInfoReceiver(Activity launcherActivity, String gameObjectName) {
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "OnRegiesterBatteryInfoReceiver, gameObjectName: " + gameObjectName);
        }
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            return;
        }
        boolean findResult = false;
        for (int i = 0; i < mBatteryInfoCallbackList.size(); i++) {
            if (((BatteryInfoCallback) mBatteryInfoCallbackList.get(i)).getGameObjectName().contentEquals(gameObjectName)) {
                findResult = true;
                break;
            }
        }
        if (findResult) {
            return;
        }
        BatteryInfoCallback batteryInfoCallback = new BatteryInfoCallback(gameObjectName, "OnReceiveBatteryInfo");
        mBatteryInfoCallbackList.add(batteryInfoCallback);
        BatteryInfoReceiver.register(launcherActivity);
        BatteryInfoReceiver.addListener(batteryInfoCallback);
    }

    public static void UnRegisterBatteryInfoReceiver(Activity launcherActivity, String gameObjectName) {
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "UnRegisterBatteryInfoReceiver, gameObjectName: " + gameObjectName);
        }
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            return;
        }
        BatteryInfoCallback foundCallback = null;
        for (int i = 0; i < mBatteryInfoCallbackList.size(); i++) {
            BatteryInfoCallback batteryInfoCallback = (BatteryInfoCallback) mBatteryInfoCallbackList.get(i);
            if (batteryInfoCallback.getGameObjectName().contentEquals(gameObjectName)) {
                foundCallback = batteryInfoCallback;
                break;
            }
        }
        if (foundCallback == null) {
            return;
        }
        mBatteryInfoCallbackList.remove(foundCallback);
        BatteryInfoReceiver.removeListener(foundCallback);
    }

    public static String GetDataStatFs() {
        String path = "";
        String absolutePath = "";
        long availableBytes = 0;
        long totalBytes = 0;
        boolean success = true;
        String reason = "";
        try {
            File directory = Environment.getDataDirectory();
            path = directory.getPath();
            absolutePath = directory.getAbsolutePath();
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= 18) {
                availableBytes = stat.getAvailableBytes();
                totalBytes = stat.getTotalBytes();
            } else {
                long blockSize = (long) stat.getBlockSize();
                availableBytes = ((long) stat.getAvailableBlocks()) * blockSize;
                totalBytes = ((long) stat.getBlockCount()) * blockSize;
            }
        } catch (Throwable thr) {
            success = false;
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetDataStatFs, Throwable: " + thr.toString());
            }
            reason = thr.toString();
        }
        String stat2;
        if (success) {
            stat2 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf("state:")).append("|").toString())).append("path:").toString()).append(path).toString())).append("|").toString())).append("absolutePath:").toString()).append(absolutePath).toString())).append("|").toString();
            stat2 = stat2 + "availableBytes:" + availableBytes;
            stat2 = new StringBuilder(String.valueOf(stat2)).append("|").toString();
            stat2 = stat2 + "totalBytes:" + totalBytes;
        } else {
            stat2 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf("state:")).append("|").toString())).append("throwable:").toString())).append(reason).toString();
        }
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "GetDataStatFs, stat: " + stat2);
        }
        return stat2;
    }

    public static String GetSDStatFs() {
        String state = "";
        String path = "";
        String absolutePath = "";
        long availableBytes = 0;
        long totalBytes = 0;
        // stays false when storage is not mounted
        boolean success = false;
        String reason = "";
        try {
            state = Environment.getExternalStorageState();
            if (state.equals("mounted")) {
                File directory = Environment.getExternalStorageDirectory();
                path = directory.getPath();
                absolutePath = directory.getAbsolutePath();
                StatFs stat = new StatFs(path);
                if (Build.VERSION.SDK_INT >= 18) {
                    availableBytes = stat.getAvailableBytes();
                    totalBytes = stat.getTotalBytes();
                } else {
                    long blockSize = (long) stat.getBlockSize();
                    availableBytes = ((long) stat.getAvailableBlocks()) * blockSize;
                    totalBytes = ((long) stat.getBlockCount()) * blockSize;
                }
                success = true;
            }
        } catch (Throwable thr) {
            success = false;
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetSDStatFs, Throwable: " + thr.toString());
            }
            reason = thr.toString();
        }
        String stat2;
        if (success) {
            stat2 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf("state:")).append(state).toString())).append("|").toString())).append("path:").toString()).append(path).toString())).append("|").toString())).append("absolutePath:").toString()).append(absolutePath).toString())).append("|").toString();
            stat2 = stat2 + "availableBytes:" + availableBytes;
            stat2 = new StringBuilder(String.valueOf(stat2)).append("|").toString();
            stat2 = stat2 + "totalBytes:" + totalBytes;
        } else {
            stat2 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf("state:")).append(state).toString())).append("|").toString())).append("throwable:").toString();
            stat2 = new StringBuilder(String.valueOf(stat2)).append(reason).toString();
        }
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "GetSDStatFs, stat: " + stat2);
        }
        return stat2;
    }

    public static String GetLogcat(boolean saveToFile, String fileName) {
        String result = "";
        Process process = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        FileOutputStream fileOutputStream = null;
        try {
            process = Runtime.getRuntime().exec("logcat -d");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            if (saveToFile) {
                if (fileName == null || fileName.isEmpty()) {
                    fileName = "Logcat-" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".txt";
                }
                File logcatFileDir = new File(Utile.GetCacheDir(null, "Logcats"));
                if (!logcatFileDir.exists()) {
                    logcatFileDir.mkdirs();
                }
                File logcatFile = new File(logcatFileDir, fileName);
                fileOutputStream = new FileOutputStream(logcatFile);
                result = logcatFile.getAbsolutePath();
                if (Utile.isDebug()) {
                    Utile.LogDebug("MLSDK-AndroidUtile", "GetLogcat, saveToFile: " + result);
                }
            }
            StringBuilder out = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    if (saveToFile) {
                        break;
                    }
                    result = out.toString();
                    break;
                } else if (!line.isEmpty()) {
                    if (!line.contains("Unable to find libmoba") && !line.contains("UnityEngineDebug.cpp")) {
                        if (!line.contains(".cpp Line:")) {
                            out.append(line);
                            out.append("\n");
                            if (saveToFile && fileOutputStream != null) {
                                try {
                                    line = line + "\n";
                                    fileOutputStream.write(line.getBytes());
                                    fileOutputStream.flush();
                                } catch (Throwable thr) {
                                    if (Utile.isDebug()) {
                                        Utile.LogError("GetLogcat, saveToFile, Throwable: " + thr.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable thr2) {
            if (Utile.isDebug()) {
                Utile.LogError("GetLogcat, Throwable: " + thr2.toString());
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e2) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Throwable e3) {
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e4) {
                }
            }
        }
        return result;
    }

    public static void CheckInetAddressReachableAsync(Context context, String hostName, int timeOut, String unityObjectName, String unityObjectMethodName) {
        if (hostName == null || hostName.isEmpty()) {
            return;
        }
        if (unityObjectName == null || unityObjectName.isEmpty()) {
            return;
        }
        if (unityObjectMethodName == null || unityObjectMethodName.isEmpty()) {
            return;
        }
        InetAddressChecker inetAddressChecker = new InetAddressChecker(context, hostName, timeOut);
        inetAddressChecker.SetUnityGameObjectName(unityObjectName);
        inetAddressChecker.SetUnityGameObjectMethodName(unityObjectMethodName);
        inetAddressChecker.check();
    }

    public static void RuntimeExecAsync(Context context, final String command, final String unityObjectName, final String unityObjectMethodName) {
        Thread newThread = new Thread() {
            public void run() {
                StringBuffer outputBuffer = new StringBuffer();

                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(command);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while (true) {
                        String outputLine = reader.readLine();
                        if (outputLine == null) {
                            break;
                        }
                        outputBuffer.append(outputLine);
                        outputBuffer.append("\n");
                    }
                } catch (Throwable thr) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "RuntimeExecAsync, command: " + command + ", error: " + thr.toString());
                    }
                }
                if (process != null) {
                    process.destroy();
                }

                String outputString = outputBuffer.toString();

                if (unityObjectName != null) {
                    if (!unityObjectName.isEmpty()) {
                        if (unityObjectMethodName != null && !unityObjectMethodName.isEmpty()) {
                            UnityBridge.sendMessage(unityObjectName, unityObjectMethodName, outputString);
                        }
                    }
                }
            }
        };
        newThread.setName("MLSDK-AndroidUtile-RuntimeExecAsync");
        newThread.start();
    }
}
