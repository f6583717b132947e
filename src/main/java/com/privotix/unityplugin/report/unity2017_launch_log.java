/*
 * Builds one pipe-separated launch log record from device identifiers, build and engine details, a
 * stage and description, and optional extraction metrics, then hands it to ReportManager.Send. The
 * static activity, scripting backend and persistent data path are set through setters and read by
 * every report, so setActivity should come first. reportExtract gathers CPU and memory figures on
 * the calling thread, then starts a QueryPackageSizeTask that adds disk and package sizes in the
 * background. The task's onPostExecute calls report with stage "Extract". Without an ExtraInfo,
 * every metric field is written as 0 or an empty string.
 */
package com.privotix.unityplugin.report;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.DeviceEnvironment;
import com.lanrevo.sdk.DeviceInformation;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class unity2017_launch_log
{
    private static final String TAG = "MLSDK-unity2017_launch_log";

    /**
     * Used by the identifier lookups in report, by the memory fallback in reportExtract, and as
     * the context for the size query; it stays null until setActivity is called.
     */
    private static Activity mActivity = null;
    /**
     * Cached across reportExtract calls and recomputed only while it is still 0 or negative,
     * whereas free memory is read again on every call.
     */
    private static int mTotalMemory = 0;
    /**
     * An empty or null value means not set, and getPersistentAssetsDataPath then fills it in
     * lazily.
     */
    private static String mPersistentAssetsDataPath = "";
    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    private static String mScriptingBackend = "";
    /**
     * Null or empty input is ignored, so the previous value stays.
     */
    public static void setScriptingBackend(String scriptingBackend) {
        if (scriptingBackend!=null && !scriptingBackend.isEmpty()) {
            mScriptingBackend = scriptingBackend;
        }
    }

    public static void setPersistentAssetsDataPath(String assetsDataPath)
    {
        mPersistentAssetsDataPath = assetsDataPath;
    }
    public static String getPersistentAssetsDataPath()
    {
        // The fallback result is stored, so later calls reuse it; if it is empty too, the fallback
        // is tried again on the next call.
        if(mPersistentAssetsDataPath == null || mPersistentAssetsDataPath.isEmpty())
            mPersistentAssetsDataPath = DeviceEnvironment.GetPersistentAssetsDataPath();

        return mPersistentAssetsDataPath;
    }

    /**
     * Passing null makes every ExtraInfo column take its default of 0 or "".
     */
    public static void report(String stage, String description) {
        unity2017_launch_log.report(stage, description, null);
    }

    public static void report(String stage, String description, ExtraInfo extraInfo) {
        // Milliseconds since AppInfo's recorded begin time, measured on the elapsedRealtime clock.
        long time = SystemClock.elapsedRealtime() - AppInfo.getAppBeginTime();
        // CR and LF become the two-character text sequences \r and \n, so the record stays on a
        // single line.
        if(!TextUtils.isEmpty(stage))
            stage = stage.replace("\r", "\\r").replace("\n", "\\n");
        if(!TextUtils.isEmpty(description))
            description = description.replace("\r", "\\r").replace("\n", "\\n");
        String adid = AppInfo.getGPSAdId(mActivity);
        // Three sources are tried in order; a fallback replaces adid only when it is non-empty,
        // and a null adid is written as "null" by string concatenation.
        if(adid == null || adid.isEmpty()) {
            String fallbackAdid = AndroidUtile.getGPSAdId(mActivity);
            if(fallbackAdid == null || fallbackAdid.isEmpty())
                fallbackAdid = DeviceInformation.GetParams("gps_adid");
            if(fallbackAdid != null && !fallbackAdid.isEmpty())
                adid = fallbackAdid;
        }

        String mac = AndroidUtile.getMACMD5(mActivity);
        // Unlike adid, this fallback value is kept even when it is empty; the warning is logged
        // only in debug mode.
        if(mac == null || mac.isEmpty()) {
            mac = DeviceInformation.GetParams("mac_md5");
            if(mac == null || mac.isEmpty()) {
                if (AppInfo.isDebugMode())
                    Log.w(TAG, "Warning, mac_md5 is null or empty");
            }
        }
        String androidId = AndroidUtile.getAndroidId(mActivity);
        if(androidId == null || androidId.isEmpty()) {
            androidId = DeviceInformation.GetParams("android_id");
            if(androidId == null || androidId.isEmpty()) {
                if (AppInfo.isDebugMode())
                    Log.w(TAG, "Warning, android_id is null or empty");
            }
        }

        // Channel and install UUID share one column, joined by "&".
        String channelAndUuid = AppInfo.getChannel() + "&" + AppInfo.getInstallUUID(mActivity);

        // No fallback exists for the CPU type; an empty value is only warned about.
        String cpuTypeFlags = AndroidUtile.getCPUType(mActivity);
        if(cpuTypeFlags == null || cpuTypeFlags.isEmpty()) {
            if (AppInfo.isDebugMode())
                Log.w(TAG, "Warning, cpu_type is null or empty");
        }
        String deviceModel = AndroidUtile.getTelModel();
        if(deviceModel == null || deviceModel.isEmpty()) {
            deviceModel = DeviceInformation.GetParams("device_name");
            if(deviceModel == null || deviceModel.isEmpty()) {
                if (AppInfo.isDebugMode())
                    Log.w(TAG, "Warning, device_model is null or empty");
            }
        }
        String deviceManufacturer = AndroidUtile.getManufacturer();
        if(deviceManufacturer == null || deviceManufacturer.isEmpty()) {
            deviceManufacturer = DeviceInformation.GetParams("device_manufacturer");
            if(deviceManufacturer == null || deviceManufacturer.isEmpty()) {
                if (AppInfo.isDebugMode())
                    Log.w(TAG, "Warning, device_manufacturer is null or empty");
            }
        }
        // For example, model "M1" and manufacturer "Maker" give "M1&Maker" in a single column.
        String deviceNameAndManufacturer = deviceModel + "&" + deviceManufacturer;

        // Because the setter rejects null and empty values, this branch runs whenever no backend
        // has been set, leaving the column empty.
        if(mScriptingBackend == null || mScriptingBackend.isEmpty()) {
            mScriptingBackend = "";
            if (AppInfo.isDebugMode())
                Log.w(TAG, "Warning, scripting backend is null or empty");
        }

        // The column order is the record format: 33 values separated by 32 pipes. When extraInfo
        // is null, each metric read builds a fresh ExtraInfo, so those columns carry defaults.
        String info =
                adid
                        + "|" + mac
                        + "|" + androidId
                        + "|" + channelAndUuid
                        + "|" + cpuTypeFlags
                        + "|" + deviceNameAndManufacturer
                        + "|" + stage
                        + "|" + description
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mUnzipTotalTimeMS
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mUnzipErrorFile
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mFreeDiskspace
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mTotalDiskspace
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mPackageSize
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mAppSize
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mDataSize
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mCacheSize
                        + "|" + AppInfo.getOSVersion()
                        + "|" + AppInfo.getEngineVersion()
                        + "|" + AppInfo.getEngineInnerVersion()
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mUnzipVersion
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mCPUMaxFreq
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mSystemMemory
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mAvailableMemory
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mPSSBegin
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mPSSEnd
                        + "|" + (extraInfo==null?new ExtraInfo():extraInfo).mThreadCount
                        + "|" + mScriptingBackend
                        + "|" + AppInfo.getAPKUUId()
                        + "|" + AppInfo.getInstallLaunchCount()
                        + "|" + AppInfo.getSceneName()
                        + "|" + AppInfo.getSceneProcessId()
                        + "|" + AppInfo.getSceneSessionId()
                        + "|" + AppInfo.getExtractUUId(mActivity);

        long vc = AppInfo.getAPKVersionCode();
        long ec = 0;
        // A client version that is not a plain integer leaves ec at 0 instead of aborting the
        // report.
        try {
            ec = Long.parseLong(AppInfo.getClientVersion());
        } catch (Throwable e) {
        }
        ReportManager.Send(vc, ec, 0, time, "unity2017_launch_log", info);
    }

    /**
     * The report is sent later, from the background task, so this method returns before anything
     * is sent.
     */
    public static void reportExtract(String description, long unzipTotalTimeMS, String unzipErrorFile, int pssBegin, int pssEnd, int unzipThreadCount, String unzipVersion) {
        long cpuMaxFreq = AndroidUtile.GetMaxCpusFreq();
        // For example, if the stored total is still 0, it is read again here; once it is positive
        // it is never refreshed.
        if (mTotalMemory <= 0)
            mTotalMemory = (int) AndroidUtile.GetTotalMemory(mActivity);
        int freeMemory = (int) AndroidUtile.GetFreeMemory(mActivity);
        // The ActivityManager fallback runs only when a value is still missing. Any exception,
        // including one from a null activity, is logged and leaves the values as they were.
        if(freeMemory<=0 || mTotalMemory<=0) {
            try {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
                manager.getMemoryInfo(info);

                // totalMem exists only from API 16. Bytes are converted to MB with rounding, so
                // 4,000,000,000 bytes gives 3,814.7 and becomes 3815.
                if(mTotalMemory<=0 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                    mTotalMemory = Math.round(1.0f * info.totalMem / 1024 / 1024);

                if (freeMemory <= 0)
                    freeMemory = Math.round(1.0f * info.availMem / 1024 / 1024);

                Log.d(TAG, "reportExtract, freeMemory: " + freeMemory + " MB / " + mTotalMemory + " MB");
            } catch (Throwable t) {
                Log.e(TAG, "reportExtract, MemoryInfo, Throwable: " + t.toString());
            }
        }

        ExtraInfo info = new ExtraInfo();
        info.mUnzipTotalTimeMS = unzipTotalTimeMS;
        info.mUnzipErrorFile = unzipErrorFile;
        info.mUnzipVersion = unzipVersion;
        info.mCPUMaxFreq = cpuMaxFreq;
        info.mSystemMemory = mTotalMemory;
        info.mAvailableMemory = freeMemory;
        info.mPSSBegin = pssBegin;
        info.mPSSEnd = pssEnd;
        info.mThreadCount = unzipThreadCount;

        // Each call starts a new task, and description becomes the task's errorDesc.
        new QueryPackageSizeTask(mActivity, getPersistentAssetsDataPath(), description).execute(info);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the report
     * is sent from the main thread.
     */
    static class QueryPackageSizeTask extends AsyncTask<ExtraInfo, Void, ExtraInfo> {

        private Activity activity;
        private String errorDesc;

        QueryPackageSizeTask(Activity activity, String assetsDataPath, String desc) {
            this.activity = activity;
            this.assetsDataPath = assetsDataPath;
            this.errorDesc = desc;
            this.beginTime = System.currentTimeMillis();
        }

        String assetsDataPath;

        /**
         * Recreated on each doInBackground call; the size callback counts it down once its fields
         * are written.
         */
        CountDownLatch latch = null;
        private long beginTime = 0;

        @Override
        protected ExtraInfo doInBackground(ExtraInfo... extraInfos) {
            // A null return makes onPostExecute skip the report.
            if(extraInfos==null || extraInfos.length==0)
                return null;
            final ExtraInfo info = extraInfos[0];

            latch = new CountDownLatch(1);
            // Sizes arrive through the callback, so the worker thread blocks on the latch below
            // until the callback runs or the wait times out.
            AndroidUtile.QueryPackageSize( activity, activity.getPackageName(), new AndroidUtile.OnPackageSizeCallback() {
                @Override
                public void onStats(long codeSize, long dataSize, long cacheSize) {

                    int freeDiskSpace = 0;
                    int totalDiskSpace = 0;

                    // Retry a few times until the total disk space can be read
                    int retryCount = 3;
                    // The post-decrement allows three attempts, while retryCount is 3, 2 and 1.
                    // The logged remaining counts are 2, 1 and 0, and a 50 ms sleep follows each
                    // failed attempt, including the last.
                    while ((retryCount--) > 0) {
                        try {
                            StatFs diskStatFs = new StatFs(assetsDataPath);

                            long freeSpace = 0;
                            long totalSpace = 0;
                            // The byte getters need API 18. Older devices multiply block size by
                            // block counts; for example, 4096 × 262,144 gives 1,073,741,824 bytes,
                            // which is 1024 MB.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                freeSpace = diskStatFs.getAvailableBytes();
                                totalSpace = diskStatFs.getTotalBytes();
                            }
                            else {
                                long blockSize = 0;
                                long availableBlocks = 0;
                                long blockCount = 0;
                                blockSize = diskStatFs.getBlockSize();
                                availableBlocks = diskStatFs.getAvailableBlocks();
                                freeSpace = blockSize * availableBlocks;
                                blockCount = diskStatFs.getBlockCount();
                                totalSpace = blockSize * blockCount;
                            }

                            freeDiskSpace = Math.round(1.0f * freeSpace / 1024 / 1024);
                            totalDiskSpace = Math.round(1.0f * totalSpace / 1024 / 1024);

                            if(totalDiskSpace<=0) {
                                Log.w(TAG, "doInBackground, StatFs, 1, can not get total disk space");
                            }
                        } catch (Throwable throwable) {
                            Log.e(TAG, "doInBackground, StatFs, 1, Throwable: " + throwable.toString());
                        }

                        // The File methods are a second source and fill only the values that
                        // StatFs left at 0 or below.
                        if (freeDiskSpace<=0 || totalDiskSpace<=0) {
                            try {
                                File assetsDataPathFile = new File(assetsDataPath);

                                if(freeDiskSpace<=0) {
                                    long usableSpace = assetsDataPathFile.getUsableSpace();
                                    freeDiskSpace = Math.round(1.0f * usableSpace / 1024 / 1024);
                                }

                                if(totalDiskSpace<=0) {
                                    long totalSpace = assetsDataPathFile.getTotalSpace();
                                    totalDiskSpace = Math.round(1.0f * totalSpace / 1024 / 1024);
                                }

                                if (totalDiskSpace <= 0)
                                    Log.w(TAG, "doInBackground, StatFs, 2, can not get total disk space");
                            } catch (Throwable throwable) {
                                Log.e(TAG, "doInBackground, StatFs, 2, Throwable: " + throwable.toString());
                            }
                        }

                        // Only the total decides success, so the free space may still be 0 when
                        // the loop exits.
                        if(totalDiskSpace>0)
                            break;

                        Log.w(TAG, "doInBackground, StatFs, try to get total disk space, remainingCount: " + retryCount);
                        try {
                            Thread.sleep(50);
                        } catch (Throwable t) {
                        }
                    }

                    // 1/1024/1024 is an exact power of two in float, so the conversions below lose
                    // only rounding, not scale.
                    float mb = 1.0f/1024/1024;
                    long totalPkg = codeSize + dataSize + cacheSize;
                    // The package total rounds up, while the parts below truncate. For example, a
                    // code size of 10,485,760 bytes and a data size of 524,288 bytes give a
                    // package of 11 MB, an app size of 10 and a data size of 0.
                    long packageSize = (long) Math.ceil(totalPkg * mb);

                    info.mFreeDiskspace = freeDiskSpace;
                    info.mTotalDiskspace = totalDiskSpace;

                    info.mPackageSize = (int) packageSize;
                    info.mAppSize = (int)(codeSize * mb);
                    info.mDataSize = (int)(dataSize * mb);
                    info.mCacheSize = (int)(cacheSize * mb);

                    // Counted down last, after every field of info is written.
                    latch.countDown();
                }

            });

            try {
                // The boolean result is ignored. After 4.5 s without a callback, info is returned
                // with any fields not yet set still at 0.
                latch.await(4500, TimeUnit.MILLISECONDS);
            } catch (Throwable t) {
                Log.e(TAG, "doInBackground, Throwable: "+t.toString());
            }

            return info;
        }

        @Override
        protected void onPostExecute(ExtraInfo info) {
            if(info==null)
                return;

            // The disk and package fields filled in the background go out here together with the
            // memory fields from reportExtract.
            unity2017_launch_log.report("Extract", errorDesc, info);
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "onPostExecute, desc: " + errorDesc + ", fileName: " + info.mUnzipErrorFile + ", unziptime:" + info.mUnzipTotalTimeMS + ", freeDiskspace: " + info.mFreeDiskspace + " MB, totalDiskspace: " + info.mTotalDiskspace + " MB, packageSize: " + info.mPackageSize + " MB" + ", elapsed time: " + (endTime-beginTime) + " milliseconds");
        }
    }

    /**
     * Disk, package and memory figures are whole MB as computed in this class; PSS values, thread
     * count and unzip details are stored exactly as the caller passed them.
     */
    public static class ExtraInfo {
        public long mUnzipTotalTimeMS = 0;
        public String mUnzipErrorFile = "";
        public int mFreeDiskspace = 0;
        public int mTotalDiskspace = 0;
        public int mPackageSize = 0;
        public int mAppSize = 0;
        public int mDataSize = 0;
        public int mCacheSize = 0;
        public String mUnzipVersion = "";
        public long mCPUMaxFreq = 0;
        public int mSystemMemory = 0;
        public int mAvailableMemory = 0;
        public int mPSSBegin = 0;
        public int mPSSEnd = 0;
        public int mThreadCount = 0;
    }
}
