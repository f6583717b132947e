package com.privotix.unityplugin;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Rect;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.content.FileProvider;

import com.privotix.unityplugin.cpu.CPUFreqCollector;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

public class AndroidUtile {
    /**
     * Set while GetPackageTotalSize has a query running. Other calls see it and return early.
     */
    private static AtomicBoolean mIsGettingPackageSize = new AtomicBoolean(false);
    /**
     * Each (game object, method) pair appears at most once, which
     * RegisterNetworkStateChangedCallback enforces.
     */
    private static List<NetworkStateChangedCallback> mNetworkStateChangedCallbackList = new ArrayList();
    /**
     * 0 means not yet detected, and 0 is also the "unknown" result, so an unknown architecture is
     * detected again on every call.
     */
    private static int mNativeLibraryArch = 0;
    /**
     * This flag only ever goes from false to true. After a cutout has been seen once, later calls
     * return true without checking again.
     */
    private static boolean mHasDisplayCutoutAndroidP = false;
    /**
     * Both names must be non-empty before onConfigurationChanged forwards anything.
     */
    public static String mConfigChangedGameObjectName;
    public static String mConfigChangedFuncName;
    /**
     * receiveSocket and localSocket start as unconnected sockets, so the isConnected checks never
     * see null.
     */
    static LocalServerSocket serverSocket = null;
    static LocalSocket receiveSocket = new LocalSocket();
    static LocalSocket localSocket = new LocalSocket();
    /**
     * Overwritten by every ConnectLocalSocket and ConnectServerSocket call.
     */
    static String SOCKET_ADDRESS = "perfsdkmon";
    static int LOCALSERVER_BUFFER_SIZE = 2048;

    /**
     * If the socket is already connected this returns true without reconnecting. The new address
     * is still stored but is not used.
     */
    public static boolean ConnectLocalSocket(String address) {
        boolean connectFlag;
        try {
            SOCKET_ADDRESS = address;
            if (localSocket.isConnected()) {
                connectFlag = true;
            } else {
                localSocket.connect(new LocalSocketAddress(SOCKET_ADDRESS));
                connectFlag = true;
            }
            return connectFlag;
        } catch (IOException exp) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "localSocket:ConnectLocalSocket,error" + exp.toString());
                return false;
            }
            return false;
        }
    }

    /**
     * Sends msg in the platform default charset. Returns false when not connected, and an
     * IOException from the write is caught and reported as false.
     */
    public static boolean writeLocalSocket(String msg) throws IOException {
        boolean success;
        try {
            if (localSocket.isConnected()) {
                localSocket.getOutputStream().write(msg.getBytes());
                success = true;
            } else {
                success = false;
            }
            return success;
        } catch (IOException exp) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "localSocket:writeLocalSocket,error" + exp.toString());
                return false;
            }
            return false;
        }
    }

    /**
     * Errors raised while closing are ignored.
     */
    public static void closeLocalSocket(String msg) {
        try {
            if (localSocket != null && !localSocket.isClosed()) {
                localSocket.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * accept blocks until a client connects, so this call does not return before then. The
     * accepted socket gets 2048-byte send and receive buffers.
     */
    public static boolean ConnectServerSocket(String address) {
        SOCKET_ADDRESS = address;
        try {
            serverSocket = new LocalServerSocket(address);
            try {
                receiveSocket = serverSocket.accept();
                receiveSocket.setReceiveBufferSize(LOCALSERVER_BUFFER_SIZE);
                receiveSocket.setSendBufferSize(LOCALSERVER_BUFFER_SIZE);
                return true;
            } catch (IOException exp2) {
                if (Utile.isDebug()) {
                    Utile.LogError("MLSDK-AndroidUtile", "localSocket:ConnectServerSocket4,error" + exp2.toString());
                    return false;
                }
                return false;
            }
        } catch (IOException exp1) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "localSocket:ConnectServerSocket2,error" + exp1.toString());
                return false;
            }
            return false;
        }
    }

    /**
     * Returns an empty string if reading the field fails.
     */
    public static String getTelModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getTelModel, Throwable: " + e.toString());
            }
        }
        return model;
    }

    /**
     * Returns an empty string if reading the field fails.
     */
    public static String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getManufacturer, Throwable: " + e.toString());
            }
        }
        return manufacturer;
    }

    /**
     * Returns the ID of the calling thread, cut down to an int. It is the main thread's ID only
     * when called from the main thread.
     */
    public static int getMainThreadID() {
        int threadID = 0;
        try {
            threadID = (int) Thread.currentThread().getId();
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getMainThreadID, Throwable: " + e.toString());
            }
        }
        return threadID;
    }

    // Sizes are reported in megabytes (9.536743E-7f == 1 / 1048576), joined with "|".
    public static void GetPackageTotalSize(final Activity activity, final String pkgName, final String gameObjectName) {
        // Each guard below returns without sending any message to the game object.
        if (activity == null) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, activity is null");
                return;
            }
            return;
        }
        if (pkgName == null || pkgName.isEmpty()) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, pkgName is null or empty");
                return;
            }
            return;
        }
        // Only the caller's own package is accepted. If the activity reports a null package name,
        // this check is skipped.
        if (activity.getPackageName() != null && !activity.getPackageName().equals(pkgName)) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, query other package size is unsupported");
                return;
            }
            return;
        }
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, gameObjectName is null or empty");
                return;
            }
            return;
        }
        // A call made while a query is in flight is dropped and gets no callback.
        if (mIsGettingPackageSize.get()) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, not finished");
                return;
            }
            return;
        }
        mIsGettingPackageSize.set(true);
        try {
            // From API 26 the sizes come from StorageStatsManager on a new thread. Older versions
            // deliver them through the observer callback.
            if (Build.VERSION.SDK_INT >= 26) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // "storagestats" and "storage" are the string values of
                            // Context.STORAGE_STATS_SERVICE and Context.STORAGE_SERVICE.
                            StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService("storagestats");
                            StorageManager storageManager = (StorageManager) activity.getSystemService("storage");
                            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                            UserHandle appUser = android.os.Process.myUserHandle();
                            long cacheSize = 0;
                            long dataSize = 0;
                            long appSize = 0;
                            Iterator<StorageVolume> it = storageVolumes.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                StorageVolume volume = it.next();
                                try {
                                    String volumeUid = volume.getUuid();
                                    // A volume with a null UUID is the primary storage and is
                                    // queried with StorageManager.UUID_DEFAULT.
                                    UUID uuid = volumeUid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(volumeUid);
                                    StorageStats pkgStoragStats = storageStatsManager.queryStatsForPackage(uuid, pkgName, appUser);
                                    // Example: 52,428,800 bytes * 9.536743E-7 is about 50.0, which
                                    // rounds to 50.
                                    cacheSize = Math.round(pkgStoragStats.getCacheBytes() * 9.536743E-7f);
                                    dataSize = Math.round(pkgStoragStats.getDataBytes() * 9.536743E-7f);
                                    appSize = Math.round(pkgStoragStats.getAppBytes() * 9.536743E-7f);
                                    // Stops at the first volume that reports a nonzero app size.
                                    // If none does, the three sizes come from the last volume
                                    // whose query succeeded, since each success overwrites them.
                                    if (appSize != 0) {
                                        break;
                                    }
                                } catch (Throwable e) {
                                    if (Utile.isDebug()) {
                                        Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, queryStatsForPackage, Throwable: " + e.toString());
                                    }
                                }
                            }
                            StringBuilder strbuild = new StringBuilder();
                            strbuild.append(cacheSize).append("|");
                            strbuild.append(dataSize).append("|");
                            strbuild.append(appSize).append("|");
                            // On this path the last three fields are always 0, so the message
                            // keeps the same six-field shape as the pre-26 path.
                            strbuild.append(0).append("|");
                            strbuild.append(0).append("|");
                            strbuild.append(0);
                            String res = strbuild.toString();
                            if (Utile.isDebug()) {
                                Utile.LogDebug("MLSDK-AndroidUtile", "GetPacakgeTotalSize: " + res);
                            }
                            UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", res);
                        } catch (Throwable th) {
                            try {
                                if (Utile.isDebug()) {
                                    Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, Throwable: " + th.toString());
                                }
                                // An empty string tells the receiver that the query failed.
                                UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", "");
                            } finally {
                                AndroidUtile.mIsGettingPackageSize.set(false);
                            }
                        }
                        AndroidUtile.mIsGettingPackageSize.set(false);
                    }
                }).start();
            } else {
                PackageManager pm = activity.getPackageManager();
                String methodName = "getPackageSizeInfo";
                Class<?> clazz = pm.getClass();
                // getPackageSizeInfo(String, IPackageStatsObserver) is looked up by reflection. If
                // it is missing or fails, the outer catch sends an empty result instead.
                clazz.getMethod(methodName, String.class, IPackageStatsObserver.class).invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean isSucceeded) {
                        try {
                            // The fields are sent in the order
                            // cache|data|code|externalCache|externalData|externalCode.
                            long cacheSize = Math.round(pStats.cacheSize * 9.536743E-7f);
                            long dataSize = Math.round(pStats.dataSize * 9.536743E-7f);
                            long codeSize = Math.round(pStats.codeSize * 9.536743E-7f);
                            long externalCacheSize = Math.round(pStats.externalCacheSize * 9.536743E-7f);
                            long externalDataSize = Math.round(pStats.externalDataSize * 9.536743E-7f);
                            long externalCodeSize = Math.round(pStats.externalCodeSize * 9.536743E-7f);
                            StringBuilder strbuild = new StringBuilder();
                            strbuild.append(cacheSize).append("|");
                            strbuild.append(dataSize).append("|");
                            strbuild.append(codeSize).append("|");
                            strbuild.append(externalCacheSize).append("|");
                            strbuild.append(externalDataSize).append("|");
                            strbuild.append(externalCodeSize);
                            String res = strbuild.toString();
                            if (Utile.isDebug()) {
                                Utile.LogDebug("MLSDK-AndroidUtile", "GetPacakgeTotalSize: " + res);
                            }
                            UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", res);
                        } catch (Throwable th) {
                            try {
                                if (Utile.isDebug()) {
                                    Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, onGetStatsCompleted, Throwable: " + th.toString());
                                }
                                UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", "");
                            } finally {
                                AndroidUtile.mIsGettingPackageSize.set(false);
                            }
                        }
                        AndroidUtile.mIsGettingPackageSize.set(false);
                    }
                });
            }
        } catch (Throwable th) {
            try {
                if (Utile.isDebug()) {
                    Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, Throwable: " + th.toString());
                }
                UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", "");
            } finally {
                mIsGettingPackageSize.set(false);
            }
        }
        mIsGettingPackageSize.set(false);
    }

    public static boolean IsWIFIConnected() {
        return NetworkStateReceiver.isWIFIConnected();
    }

    public static boolean IsMobileConnected() {
        return NetworkStateReceiver.isMobileConnected();
    }

    public static boolean IsVPNConnected() {
        return NetworkStateReceiver.isVPNConnected();
    }

    /**
     * Null or empty names are ignored, and a pair that is already registered is not added again. A
     * new pair goes into both the local list and NetworkStateReceiver.
     */
    public static void RegisterNetworkStateChangedCallback(Context context, final String gameObjectName, final String methodName) {
        if (gameObjectName == null || gameObjectName.isEmpty() || methodName == null || methodName.isEmpty()) {
            return;
        }
        boolean found = false;
        int i = 0;
        while (true) {
            if (i >= mNetworkStateChangedCallbackList.size()) {
                break;
            }
            NetworkStateChangedCallback callback = mNetworkStateChangedCallbackList.get(i);
            if (!callback.GetGameObjectName().contentEquals(gameObjectName) || !callback.GetMethodName().contentEquals(methodName)) {
                i++;
            } else {
                found = true;
                break;
            }
        }
        if (found) {
            return;
        }
        NetworkStateChangedCallback callback2 = new NetworkStateChangedCallback(gameObjectName, methodName);
        mNetworkStateChangedCallbackList.add(callback2);
        NetworkStateReceiver.AddListener(callback2);
    }

    /**
     * Removes the matching pair from both the local list and NetworkStateReceiver. Does nothing if
     * the pair is not registered.
     */
    public static void UnRegisterNetworkStateChangedCallback(Context context, String gameObjectName, String methodName) {
        if (gameObjectName == null || gameObjectName.isEmpty() || methodName == null || methodName.isEmpty()) {
            return;
        }
        NetworkStateChangedCallback callback = null;
        int i = 0;
        while (true) {
            if (i >= mNetworkStateChangedCallbackList.size()) {
                break;
            }
            NetworkStateChangedCallback curCallback = mNetworkStateChangedCallbackList.get(i);
            if (!curCallback.GetGameObjectName().contentEquals(gameObjectName) || !curCallback.GetMethodName().contentEquals(methodName)) {
                i++;
            } else {
                callback = curCallback;
                break;
            }
        }
        if (callback == null) {
            return;
        }
        mNetworkStateChangedCallbackList.remove(callback);
        NetworkStateReceiver.RemoveListener(callback);
    }

    /**
     * Below API 24 this returns a plain file URI. From 24 it needs a FileProvider declared for the
     * authority "<package>.fileprovider".
     */
    public static Uri GetFileUri(Activity activity, File file) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    // Returns 1 for x86, 2 for arm, 3 for arm64, 0 if unknown; the result is cached.
    public static int getNativeLibraryArch(Activity activity) {
        if (mNativeLibraryArch != 0) {
            return mNativeLibraryArch;
        }
        int ret = 0;
        String nativeLibraryDir = "";
        try {
            Context context = activity.getApplicationContext();
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                // nativeLibraryDir exists from API 9. Older builds fall back to a fixed path under
                // /data/data.
                if (Build.VERSION.SDK_INT > 8) {
                    nativeLibraryDir = appInfo.nativeLibraryDir;
                } else {
                    nativeLibraryDir = "/data/data/" + appInfo.packageName + "/lib/";
                }
                String lowerDir = nativeLibraryDir.toLowerCase();
                // Order matters: "x86" is tested first so an "x86_64" directory maps to 1, and
                // "arm64" comes before "arm" because "arm64" also contains "arm". Example:
                // ".../lib/arm64" gives 3.
                if (lowerDir.contains("x86")) {
                    ret = 1;
                } else if (lowerDir.contains("arm64")) {
                    ret = 3;
                } else if (lowerDir.contains("arm")) {
                    ret = 2;
                } else {
                    Utile.LogWarn("MLSDK-AndroidUtile", "getNativeLibraryArch: " + nativeLibraryDir);
                }
            }
        } catch (Throwable th) {
            Log.e("MLSDK-AndroidUtile", "getNativeLibraryArch, Throwable: " + th.toString());
        }
        // The result is stored even when it is 0. Only a nonzero value short-circuits later calls.
        mNativeLibraryArch = ret;
        Log.d("MLSDK-AndroidUtile", "getNativeLibraryArch: " + mNativeLibraryArch);
        return ret;
    }

    /**
     * From API 24 this asks NotificationManager. On API 19-23 it calls the hidden checkOpNoThrow
     * with OP_POST_NOTIFICATION by reflection and counts 0 (AppOpsManager.MODE_ALLOWED) as
     * enabled. Below 19, or on any failure, the result is false.
     */
    public static boolean GetNotificationStatus(Context context) {
        boolean res = false;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                res = notificationManager.areNotificationsEnabled();
            } else if (Build.VERSION.SDK_INT >= 19) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                try {
                    Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    // OP_POST_NOTIFICATION is static, so the argument passed to get is ignored.
                    int value = ((Integer) opPostNotificationValue.get(Integer.class)).intValue();
                    Object retObj = checkOpNoThrowMethod.invoke(appOpsManager, Integer.valueOf(value), Integer.valueOf(uid), pkg);
                    res = ((Integer) retObj).intValue() == 0;
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "GetNotificationStatus, Reflection Throwable: " + e.toString());
                    }
                }
            }
        } catch (Throwable e2) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetNotificationStatus, Throwable: " + e2.toString());
            }
        }
        return res;
    }

    public static boolean GetNotificationStatus(Activity activity) {
        return GetNotificationStatus((Context) activity);
    }

    /**
     * Posts a check to the decor view and blocks the caller for up to 3 seconds waiting on it.
     * Called on the UI thread, the posted runnable cannot run during the wait, so the wait times
     * out and the cached value, false on first use, comes back.
     */
    public static boolean GetDisplayCutoutAndroidP(Activity activity) {
        if (mHasDisplayCutoutAndroidP) {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT < 28) {
                return false;
            }
            final View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // Counted down on both the normal and the exception path, so once the runnable has
                // run the waiting thread is released at once.
                final CountDownLatch blocker = new CountDownLatch(1);
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WindowInsets insets = decorView.getRootWindowInsets();
                            if (insets != null) {
                                DisplayCutout cutout = insets.getDisplayCutout();
                                if (cutout != null) {
                                    List<Rect> rects = cutout.getBoundingRects();
                                    // Only a non-empty list of bounding rects counts as a cutout.
                                    if (rects != null && rects.size() > 0) {
                                        AndroidUtile.mHasDisplayCutoutAndroidP = true;
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            try {
                                th.printStackTrace();
                            } finally {
                                blocker.countDown();
                            }
                        }
                        blocker.countDown();
                    }
                });
                // Wait for the UI thread to inspect the insets, at most 3 seconds.
                blocker.await(3L, TimeUnit.SECONDS);
            }
            // On timeout this returns whatever the flag holds now. The runnable may still set it
            // later, and a following call then returns true.
            return mHasDisplayCutoutAndroidP;
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil,GetDisplayCutoutAndroidP Exception = " + e);
                return false;
            }
            return false;
        }
    }

    /**
     * Empty arguments keep the previous values, so a receiver cannot be cleared through this call.
     */
    public static void SetConfigurationChangedeReceiver(String gameObjectName, String funName) {
        if (!TextUtils.isEmpty(gameObjectName)) {
            mConfigChangedGameObjectName = gameObjectName;
        }
        if (!TextUtils.isEmpty(funName)) {
            mConfigChangedFuncName = funName;
        }
    }

    /**
     * Messages are dropped without notice until both receiver names are set.
     */
    public static void onConfigurationChanged(String data) {
        try {
            if (!TextUtils.isEmpty(mConfigChangedGameObjectName) && !TextUtils.isEmpty(mConfigChangedFuncName)) {
                UnityBridge.sendMessage(mConfigChangedGameObjectName, mConfigChangedFuncName, data);
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil,onConfigurationChanged, Exception: " + e);
            }
        }
    }

    public static void AddCalendar(Context context, HashMap<String, String> map) {
        try {
            CalendarManager.getInstance().addCalendar(context, map);
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil, AddCalendar, Exception: " + e);
            }
        }
    }

    public static boolean IsCalendarExist(Context context, HashMap<String, String> map) {
        try {
            return CalendarManager.getInstance().checkCalendarEvent(context, map);
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil, IsCalendarExist, Exception: " + e);
                return false;
            }
            return false;
        }
    }

    public static void DeleteCalendar(Context context, HashMap<String, String> map) {
        try {
            CalendarManager.getInstance().deleteCalendar(context, map);
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil, DeleteCalendar, Exception: " + e);
            }
        }
    }

    /**
     * A failure to start is only logged. The caller gets no signal.
     */
    public static void StartCollectCPUFreqScheduled(long intervalTimeMillis) {
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "StartCollectCPUFreqScheduled, intervalTimeMillis: " + intervalTimeMillis);
        }
        try {
            CPUFreqCollector.start(intervalTimeMillis);
        } catch (Throwable cause) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "StartCollectCPUFreqScheduled, Throwable: " + cause.toString());
            }
        }
    }

    /**
     * Returns the collector's map as a JSON object. Returns "" when stop fails, the map is null or
     * empty, or serialization fails. The map is cleared after serialization.
     */
    public static String StopCollectCPUFreqScheduled() {
        String strJson = "";
        Map<String, String> cpuFreqMap = null;
        try {
            cpuFreqMap = CPUFreqCollector.stop();
        } catch (Throwable cause) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "StopCollectCPUFreqScheduled, Throwable: " + cause.toString());
            }
        }
        if (cpuFreqMap != null && !cpuFreqMap.isEmpty()) {
            try {
                strJson = new JSONObject(cpuFreqMap).toString();
            } catch (Throwable cause2) {
                if (Utile.isDebug()) {
                    Utile.LogError("MLSDK-AndroidUtile", "StopCollectCPUFreqScheduled, JSONObject, Throwable: " + cause2.toString());
                }
            }
            cpuFreqMap.clear();
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "StopCollectCPUFreqScheduled, strJson: " + strJson);
            }
        }
        return strJson;
    }
}
