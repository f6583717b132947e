package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.util.Log;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;

/**
 * Static file, memory and wake-lock helpers. Most methods catch Throwable and report failure
 * through a return value or the log instead of throwing.
 */
public class AndroidUtile
{
    private static ActivityManager.MemoryInfo mMemoryInfo = null;
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Receives the absolute path of each file that walkDirectory finds.
     */
    public interface WalkDirectoryCallback
    {
        public void forEach(String fullPath);
    }

    /**
     * Returns "" on success, otherwise a message describing the last failure.
     */
    public static String moveFile(final File fromFile, final File toFile)
    {
        String result = "";
        try
        {
            if (!fromFile.exists())
            {
                result = "moveFile, not exists from path: " + fromFile.getAbsolutePath();
                return result;
            }
            else
            {
                // Compares absolute path strings, not canonical ones, so two spellings of the same
                // file are not caught here.
                if (toFile.getAbsolutePath().contentEquals(fromFile.getAbsolutePath()))
                {
                    result = "moveFile, to path is equals from path: " + fromFile.getAbsolutePath();
                    return result;
                }
                else
                {
                    // Clears the target first, so the later renameTo does not fail on an existing
                    // file. It renames the target to "<name>.del" before deleting it, and deletes
                    // it directly only when the rename fails. Each pass retries up to 10 times,
                    // and the method goes on to the move even if all of them fail.
                    int i = 0;
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            if (!toFile.exists()) break;
                            File delFile = new File(toFile.getAbsolutePath() + ".del");
                            if (toFile.renameTo(delFile))
                            {
                                if (!delFile.delete())
                                {
                                    Log.e("MLSDK-AndroidUtile", "moveFile, delFile.delete, failed: " + delFile.getAbsolutePath());
                                    continue;
                                }
                            }
                            else if (!toFile.delete())
                            {
                                Log.e("MLSDK-AndroidUtile", "moveFile, toFile.delete, failed: " + toFile.getAbsolutePath());
                                continue;
                            }
                            break;
                        }
                        catch (Throwable t_delete_to)
                        {
                            Log.e("MLSDK-AndroidUtile", "moveFile, toFile.delete, Throwable: " + t_delete_to.toString());
                        }
                    }
                    try
                    {
                        // A target with no parent throws here, and that is only logged.
                        File toParent = toFile.getParentFile();
                        if (!toParent.exists()) toParent.mkdirs();
                    }
                    catch (Throwable t_parent)
                    {
                        Log.e("MLSDK-AndroidUtile", "moveFile, toFile.delete, Throwable: " + t_parent.toString());
                    }
                    // Tries up to four ways in turn, each up to 10 times: renameTo, then
                    // Files.move with REPLACE_EXISTING, then copy plus delete. The first success
                    // returns "", and result keeps only the last failure message.
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            if (fromFile.renameTo(toFile))
                            {
                                result = "";
                                return result;
                            }
                            else
                            {
                                result = "moveFile, fromFile.renameTo, failed: " + fromFile.getAbsolutePath();
                            }
                        }
                        catch (Throwable t_rename)
                        {
                            result = "moveFile, fromFile.renameTo, Throwable: " + t_rename.toString();
                        }
                    }
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            Files.move(Paths.get(fromFile.getAbsolutePath()), Paths.get(toFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
                            if (toFile.exists())
                            {
                                result = "";
                                return result;
                            }
                            else
                            {
                                result = "moveFile, fromFile.move, failed: " + fromFile.getAbsolutePath();
                            }
                        }
                        catch (Throwable t_move)
                        {
                            result = "moveFile, fromFile.move, Throwable: " + t_move.toString();
                        }
                    }
                    // A 16384-byte (16 KiB) buffer is reused by every copy attempt.
                    // copyFileWithBuffer reports success as null or "", and only then is the
                    // source deleted.
                    byte[] buffer = new byte[16384];
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            result = copyFileWithBuffer(fromFile, toFile, buffer);
                            if (result == null || result.isEmpty())
                            {
                                result = "";
                                DeleteFile(fromFile);
                                return result;
                            }
                        }
                        catch (Throwable t_copy)
                        {
                            result = "moveFile, fromFile.copy, Throwable: " + t_copy.toString();
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            result = "moveFile, Throwable: " + t.toString();
        }
        return result;
    }

    public static String moveDirectory(final String srcDir, final String destDir)
    {
        String result = "";
        try
        {
            if (srcDir == null || srcDir.isEmpty())
            {
                result = "moveDirectory, srcDir is null or empty";
                return result;
            }
            else if (destDir == null || destDir.isEmpty())
            {
                result = "moveDirectory, destDir is null or empty";
                return result;
            }
            else if (destDir.contentEquals(srcDir))
            {
                result = "moveDirectory, destDir: " + destDir + ", is equals to srcDir: " + srcDir;
                return result;
            }
            else
            {
                AndroidUtile.walkDirectory(srcDir, new AndroidUtile.WalkDirectoryCallback()
                {
                    @Override
                    public void forEach(String t_path_from)
                    {
                        // Strips srcDir from the absolute path that walkDirectory hands over, so
                        // srcDir has to be spelled the way getAbsolutePath spells it. Example:
                        // srcDir "/a/src", file "/a/src/x/y.txt" gives "/x/y.txt", and new
                        // File("/b/dst", "/x/y.txt") resolves to "/b/dst/x/y.txt".
                        String t_path_to = t_path_from.replace(srcDir, "");
                        File t_to_file = new File(destDir, t_path_to);
                        AndroidUtile.moveFile(new File(t_path_from), t_to_file);
                    }
                });
                // The outcome of each moveFile is not checked. The result is "" once the walk
                // finishes, and source directories are left in place.
                result = "";
            }
        }
        catch (Throwable t)
        {
            result = "moveDirectory, Throwable: " + t.toString();
        }
        return result;
    }

    public static void walkDirectory(String dirPath, AndroidUtile.WalkDirectoryCallback callback)
    {
        if (dirPath == null || dirPath.isEmpty()) return;
        if (callback == null) return;
        try
        {
            File file = new File(dirPath);
            if (!file.exists()) return;
            // A plain file is passed to the callback as its absolute path. Directories are only
            // descended into and never reported. A callback that throws is logged and does not
            // stop the walk.
            if (!file.isDirectory())
            {
                String fullPath = file.getAbsolutePath();
                try
                {
                    callback.forEach(fullPath);
                }
                catch (Throwable t)
                {
                    Log.e("MLSDK-AndroidUtile", "walkDirectory, callback Throwable: " + t.toString());
                }
                return;
            }
            File[] files = file.listFiles();
            // A null listing or an empty directory ends this branch without any callback.
            if (files == null || files.length <= 0) return;
            for (int i = 0; i < files.length; i++)
            {
                AndroidUtile.walkDirectory(files[i].getAbsolutePath(), callback);
            }
        }
        catch (Throwable t2)
        {
            Log.e("MLSDK-AndroidUtile", "walkDirectory, Throwable: " + t2.toString());
        }
    }

    public static void DeleteDir(File dir)
    {
        if (dir == null) return;
        if (!dir.exists()) return;
        if (!dir.isDirectory()) return;
        File[] files = dir.listFiles();
        // Depth-first: files first, then subdirectories, then the directory itself, whose delete
        // only succeeds once it is empty. Failed deletes are ignored.
        for (File f : files)
        {
            if (f.isFile())
            {
                try
                {
                    f.delete();
                }
                catch (Throwable t)
                {
                    if (Utile.isDebug())
                        Utile.LogWarn("MLSDK-AndroidUtile", "DeleteDir, Throwable: " + t.toString());
                }
            }
            else if (f.isDirectory())
            {
                DeleteDir(f);
            }
        }
        try
        {
            dir.delete();
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "DeleteDir, Throwable: " + t.toString());
        }
    }

    public static boolean tryDeleteDirectory(String TAG, String dirPath)
    {
        if (TAG == null) TAG = "MLSDK-AndroidUtile";
        try
        {
            // A null dirPath throws inside new File and ends up as false.
            return tryDeleteDirectory(TAG, new File(dirPath));
        }
        catch (Throwable t)
        {
            Log.e("MLSDK-AndroidUtile", TAG + ", tryDeleteDirectory, Throwable: " + t.toString());
            return false;
        }
    }

    public static boolean tryDeleteDirectory(String TAG, File directory)
    {
        // Success means DirectoryUtil.DeleteDirectory returned without throwing. It is tried at
        // most 10 times, and each throw is logged with its attempt number.
        boolean result = false;
        for (int i = 0; i < 10; i++)
        {
            try
            {
                DirectoryUtil.DeleteDirectory(directory);
                result = true;
                break;
            }
            catch (Throwable t)
            {
                Log.e("MLSDK-AndroidUtile", TAG + ", tryDeleteDirectory, i: " + (i + 1) + ", Throwable: " + t.toString());
            }
        }
        return result;
    }

    public static boolean tryCopyDirectory(String TAG, File src, File dest)
    {
        // Same retry rule as tryDeleteDirectory. Here TAG is not defaulted, so a null TAG is
        // logged as "null".
        boolean result = false;
        for (int i = 0; i < 10; i++)
        {
            try
            {
                DirectoryUtil.CopyDirectory(src, dest);
                result = true;
                break;
            }
            catch (Throwable t)
            {
                Log.e("MLSDK-AndroidUtile", TAG + ", tryCopyDirectory, i: " + (i + 1) + ", Throwable: " + t.toString());
            }
        }
        return result;
    }

    public static void DeleteFile(File file)
    {
        // A single attempt, and the delete result is ignored.
        try
        {
            if (file.exists())
                file.delete();
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "DeleteFile, Throwable: " + t.toString());
        }
    }

    public static void tryDeleteFile(String TAG_PREFIX, String filePath)
    {
        String TAG = "MLSDK-AndroidUtile";
        try
        {
            File file = new File(filePath);
            if (file.exists())
            {
                // Stops at the first delete that returns true. A false return is retried silently,
                // and only throws are logged.
                for (int i = 0; i < 10; i++)
                {
                    try
                    {
                        if (file.delete())
                        {
                            if (Utile.isDebug())
                                Log.d(TAG, "tryDeleteFile, i: " + (i + 1) + ", filePath: " + filePath);
                            break;
                        }
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "tryDeleteFile, delete, i: " + (i + 1) + ", Throwable: " + t.toString());
                    }
                }
            }
        }
        catch (Throwable t2)
        {
            Log.e(TAG, "tryDeleteFile, Throwable: " + t2.toString());
        }
    }

    public static ActivityManager.MemoryInfo GetMemoryInfo(Context context)
    {
        if (context == null)
        {
            Log.e("MLSDK-AndroidUtile", "GetMemoryInfo, context is null");
            // A null context falls back to the application context. If no ActivityManager can be
            // obtained, the fallback values below are returned.
            context = Utile.getApplicationContext();
        }
        ActivityManager am = null;
        try
        {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogError("MLSDK-AndroidUtile", "GetMemoryInfo(Context), Throwable: " + t.toString());
        }
        return GetMemoryInfo(am);
    }

    public static ActivityManager.MemoryInfo GetMemoryInfo(ActivityManager activityManager)
    {
        // One MemoryInfo is shared by every caller and overwritten on each call, so a returned
        // object changes under anyone who keeps it.
        if (mMemoryInfo == null)
        {
            mMemoryInfo = new ActivityManager.MemoryInfo();
        }
        try
        {
            activityManager.getMemoryInfo(mMemoryInfo);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogError("MLSDK-AndroidUtile", "GetMemoryInfo(ActivityManager), Throwable: " + t.toString());
            // Fallback when the query throws, including a null ActivityManager: 1024 * 1024 * 1024
            // = 1,073,741,824 bytes (1 GiB) for both availMem and threshold, so callers always get
            // numbers instead of an exception.
            mMemoryInfo.threshold = mMemoryInfo.availMem = Math.round(1024.0f * 1024.0f * 1024.0f);
            if (Build.VERSION.SDK_INT >= 16)
                mMemoryInfo.totalMem = mMemoryInfo.availMem;
            mMemoryInfo.lowMemory = false;
        }
        return mMemoryInfo;
    }

    public static HashMap<String, String> StatsMemory(Context context, HashMap<String, String> map)
    {
        // Fills the caller's map in place and returns the same map. A null map gives null.
        if (map == null) return null;
        long start = System.currentTimeMillis();
        if (context == null)
        {
            Log.e("MLSDK-AndroidUtile", "StatsMemory, context is null");
            context = Utile.getApplicationContext();
        }
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String memoryUnit = "(MB)";
            try
            {
                ActivityManager.MemoryInfo mi = GetMemoryInfo(am);
                // Below API 16 totalMem is not read, so availMem stands in for the total.
                float totalMem = mi.availMem;
                if (Build.VERSION.SDK_INT >= 16)
                    totalMem = mi.totalMem;
                // Bytes to whole MB, e.g. 3,221,225,472 bytes gives 3072.
                map.put("totalMem" + memoryUnit, String.valueOf(Math.round(totalMem * 1.0f / (1024 * 1024))));
                map.put("availMem" + memoryUnit, String.valueOf(Math.round(mi.availMem * 1.0f / (1024 * 1024))));
                map.put("threshold" + memoryUnit, String.valueOf(Math.round(mi.threshold * 1.0f / (1024 * 1024))));
                map.put("lowMemory", String.valueOf(mi.lowMemory));
            }
            catch (Throwable t)
            {
                if (Utile.isDebug())
                    Utile.LogError("MLSDK-AndroidUtile", "StatsMemory, MemoryInfo Throwable: " + t.toString());
            }
            try
            {
                Runtime appRuntime = Runtime.getRuntime();
                if (appRuntime != null)
                {
                    long jmax = appRuntime.maxMemory();
                    long jtotal = appRuntime.totalMemory();
                    long jfree = appRuntime.freeMemory();
                    float max = jmax * 1.0f / (1024 * 1024);
                    float total = jtotal * 1.0f / (1024 * 1024);
                    float free = jfree * 1.0f / (1024 * 1024);
                    map.put("runtimeUsedMemory" + memoryUnit, String.valueOf(Math.round((jtotal - jfree) * 1.0f / (1024 * 1024))));
                    // Free share of the current heap, not of maxMemory, e.g. 12 MB free of 48 MB
                    // gives 25%.
                    map.put("runtimeFree", String.valueOf(Math.round(free * 100.0f / total)) + "%");
                    map.put("runtimeFreeMemory" + memoryUnit, String.valueOf(Math.round(free)));
                    map.put("runtimeTotalMemory" + memoryUnit, String.valueOf(Math.round(total)));
                    map.put("runtimeMaxMemory" + memoryUnit, String.valueOf(Math.round(max)));
                    // memory classes are only reported when the runtime stats succeeded
                    try
                    {
                        map.put("memoyClass" + memoryUnit, String.valueOf(am.getMemoryClass()));
                        map.put("largeMemoryClass" + memoryUnit, String.valueOf(am.getLargeMemoryClass()));
                    }
                    catch (Throwable t3)
                    {
                    }
                }
            }
            catch (Throwable t2)
            {
                if (Utile.isDebug())
                    Utile.LogError("MLSDK-AndroidUtile", "StatsMemory, Runtime Throwable: " + t2.toString());
            }
            long end = System.currentTimeMillis();
            long used = end - start;
            map.put("elapsedTime(ms)", String.valueOf(used));

        }
        catch (Throwable t)
        {
        }
        return map;
    }

    public static StringBuilder DumpDeviceMemoryInfo(ActivityManager am, StringBuilder sb)
    {
        if (sb == null) return null;
        try
        {
            long start = System.currentTimeMillis();
            ActivityManager.MemoryInfo mi = GetMemoryInfo(am);
            final float MB = 1024 * 1024;
            float free = mi.availMem * 1.0f / MB;
            // Below API 16 the total equals free memory, so used reads 0 MB and free reads 100%.
            float total = free;
            if (Build.VERSION.SDK_INT >= 16)
                total = mi.totalMem * 1.0f / MB;
            float used = total - free;
            sb.append("\n");
            sb.append("device, usedMemory: ");
            sb.append(Math.round(used));
            sb.append(" MB");
            sb.append(", free: ");
            sb.append(Math.round(free * 100.0f / total));
            sb.append("%");
            sb.append(" (");
            sb.append(Math.round(free));
            sb.append(" MB");
            sb.append(" / ");
            sb.append(Math.round(total));
            sb.append(" MB");
            sb.append(")");
            sb.append(", threshold: ");
            sb.append(Math.round(mi.threshold * 1.0f / (1024 * 1024)));
            sb.append(" MB");
            sb.append(", lowMemory: ");
            sb.append(mi.lowMemory);
            long end = System.currentTimeMillis();
            long use = end - start;
            sb.append("\n");
            sb.append("device memory info elapsedTime: ");
            sb.append(use);
            sb.append(" ms");
        }
        catch (Throwable t)
        {
        }
        return sb;
    }

    public static StringBuilder DumpRuntimeMemoryInfo(ActivityManager am, StringBuilder sb)
    {
        if (sb == null) return null;
        try
        {
            long start = System.currentTimeMillis();
            final float MB = 1024 * 1024;
            Runtime runtime = Runtime.getRuntime();
            if (runtime != null)
            {
                long max = runtime.maxMemory();
                long total = runtime.totalMemory();
                long free = runtime.freeMemory();
                float totalMB = total * 1.0f / MB;
                float maxMB = max * 1.0f / MB;
                float freeMB = free * 1.0f / MB;
                sb.append("\n");
                sb.append("runtime, usedMemory: ");
                sb.append(Math.round((total - free) * 1.0f / MB));
                sb.append(" MB");
                sb.append(", free: ");
                sb.append(Math.round(freeMB * 100.0f / totalMB));
                sb.append("%");
                sb.append(" (");
                sb.append(Math.round(freeMB));
                sb.append(" MB");
                sb.append(" / ");
                sb.append(Math.round(totalMB));
                sb.append(" MB");
                sb.append(")");
                sb.append(", maxMemory: ");
                sb.append(Math.round(maxMB));
                sb.append(" MB");
                try
                {
                    sb.append(", memoyClass: ");
                    sb.append(am.getMemoryClass());
                    sb.append(" MB");
                    sb.append(", largeMemoryClass: ");
                    sb.append(am.getLargeMemoryClass());
                    sb.append(" MB");
                }
                catch (Throwable t1)
                {
                }
                long end = System.currentTimeMillis();
                long use = end - start;
                sb.append("\n");
                sb.append("runtime memory info elapsedTime: ");
                sb.append(use);
                sb.append(" ms");
            }
        }
        catch (Throwable t2)
        {
        }
        return sb;
    }

    public static StringBuilder DumpProcessMemoryInfo(Context context, ActivityManager am, StringBuilder sb)
    {
        if (sb == null) return null;
        try
        {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null)
            {
                for (int i = list.size() - 1; i >= 0; i--)
                {
                    long start = System.currentTimeMillis();
                    ActivityManager.RunningAppProcessInfo appProcessInfo = list.get(i);
                    // A substring match, so any process whose name contains the package name is
                    // reported, each on its own line.
                    if (appProcessInfo.processName.contains(context.getPackageName()))
                    {
                        sb.append("\n");
                        sb.append("process: ");
                        sb.append(appProcessInfo.processName);
                        sb.append(", pid: ");
                        sb.append(appProcessInfo.pid);
                        sb.append(", uid: ");
                        sb.append(appProcessInfo.uid);
                        try
                        {
                            long ms = System.currentTimeMillis();
                            // Asked for a single pid, so only entry 0 is read. The totals are in
                            // kB, and dividing by 1024 gives MB, e.g. 204800 kB becomes 200 MB.
                            Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{appProcessInfo.pid});
                            if (memoryInfoArray != null)
                            {
                                long me = System.currentTimeMillis();
                                sb.append(", totalPss: ");
                                sb.append(Math.round(memoryInfoArray[0].getTotalPss() * 1.0f / 1024));
                                sb.append(" MB");
                                sb.append(", totalPrivateDirty: ");
                                sb.append(Math.round(memoryInfoArray[0].getTotalPrivateDirty() * 1.0f / 1024));
                                sb.append(" MB");
                                sb.append(", totalSharedDirty: ");
                                sb.append(Math.round(memoryInfoArray[0].getTotalSharedDirty() * 1.0f / 1024));
                                sb.append(" MB");
                                long end = System.currentTimeMillis();
                                long use = end - start;
                                sb.append("\n");
                                sb.append("process memory info elapsedTime: ");
                                // me - ms times the per-process query alone. use runs from the
                                // start of this list entry.
                                sb.append(me - ms);
                                sb.append(" ms");
                                sb.append(" / ");
                                sb.append(use);
                                sb.append(" ms");
                            }
                        }
                        catch (Throwable t1)
                        {
                        }
                    }
                }
            }
        }
        catch (Throwable t2)
        {
        }
        return sb;
    }

    public static void WakeLock(Context context)
    {
        try
        {
            if (mWakeLock == null)
            {
                // The lock is created once from the application context and kept in a static
                // field, so later calls with a different context reuse it.
                PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(
                        Context.POWER_SERVICE);

                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "MLSDK-AndroidUtile");
            }
            if (!mWakeLock.isHeld())
            {
                mWakeLock.acquire();
                if (Utile.isDebug())
                    Utile.LogDebug("MLSDK-AndroidUtile", "WakeLock, acquire");
            }
            else
            {
                if (Utile.isDebug())
                    Utile.LogDebug("MLSDK-AndroidUtile", "WakeLock, isHeld");
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
                Utile.LogError("MLSDK-AndroidUtile", "WakeLock, Throwable: " + t.toString());
        }
    }

    public static void WakeUnLock()
    {
        try
        {
            if (mWakeLock != null)
            {
                if (mWakeLock.isHeld())
                {
                    mWakeLock.release();
                    if (Utile.isDebug()) Utile.LogDebug("MLSDK-AndroidUtile", "WakeUnLock, release");
                }
                else
                {
                    if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "WakeUnLock, not isHeld");
                }
            }
            else
            {
                if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "WakeUnLock, lock is null");
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogError("MLSDK-AndroidUtile", "WakeUnLock, Throwable: " + t.toString());
        }
    }

    /**
     * Passes a null notifyBody.
     */
    public static void SendTag2Activity(Activity activity, int unityTag, Class<?> activityClass)
    {
        SendTag2Activity(activity, unityTag, activityClass, null);
    }

    public static void SendTag2Activity(Activity activity, int unityTag, Class<?> activityClass, String notifyBody)
    {
        // Passes a null intent.
        SendTag2ActivityWithIntent(activity, unityTag, activityClass, null, notifyBody);
    }

    /**
     * Passes a null notifyBody along with the given intent.
     */
    public static void SendTag2ActivityWithIntent(Activity activity, int unityTag, Class<?> activityClass, Intent intent)
    {
        SendTag2ActivityWithIntent(activity, unityTag, activityClass, intent, null);
    }

}
