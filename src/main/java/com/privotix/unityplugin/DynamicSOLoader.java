/*
 * Installs native libraries and data files delivered as patches, and checks each one against the
 * hashes listed in XML manifests. The lazy loaders init, initSplit and initUnityData each fill the
 * shared mLibraryInfos list once. copyOrMove then copies or moves every entry into place, hashes
 * the libraries and global metadata on worker threads, and waits for all of them. loadSplit loads
 * the libraries in descending priority. If a load fails, it appends the library directory to the
 * class loader's native search path and falls back to System.loadLibrary. setActivity and
 * setPersistentAssetsDataPath must be called before any method that builds paths or reads
 * manifests.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.privotix.unityplugin.report.sdk_coldstartapp_elapsedtime_log;
import com.privotix.unityplugin.report.unity2017_launch_log;
import com.privotix.unityplugin.utils.MD5Utils;
import com.privotix.unityplugin.utils.XXHashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParser;

public class DynamicSOLoader {
    /**
     * Log tag shared by all messages, including those written by the static helpers and the inner
     * classes.
     */
    private static String TAG = "MLSDK-DynamicSOLoader";
    /**
     * This flag is static, so calling setLoggable on the singleton also affects static helpers
     * such as IsFileExists and ReadBuildid4GPM. It gates debug output and most error logs, but
     * several failure paths (missing files, reflection errors in the path helpers) always log.
     */
    private static boolean mLoggable = false;

    /**
     * Selects which of the two per-process preference keys checkUseXXHash reads and consumes, so
     * the game process and the other process each see the hash switch once.
     */
    private boolean mIsGameProcess = true;
    private Activity mActivity = null;
    /**
     * Joined directly to relative names such as "comlibs/..." and "UnityData/..." with no
     * separator added, so it is expected to end with a path separator. For example, "/sdcard/x/" +
     * "UnityData/a" gives "/sdcard/x/UnityData/a".
     */
    private String mPersistentAssetsDataPath = "";
    private boolean mUseMD5 = false;
    /**
     * Three-state cache for checkUseXXHash: -1 means the preferences have not been read yet (or
     * reading threw), 0 means off, 1 means on.
     */
    private int mUseXXHash = -1;
    /**
     * -1 means not read yet. After the first getXXHashSeed call it holds the parsed seed, or 0
     * when nothing usable was stored.
     */
    private long mXXHashSeed = -1;

    /**
     * Created on the first call to getInstance. All the state in this class, including the library
     * list and the loaded map, lives in this single instance.
     */
    private static DynamicSOLoader mInstance = null;

    private DynamicSOLoader() {
    }

    /**
     * Uses double-checked creation: the class lock is taken only while no instance exists, so
     * later calls return the cached object without locking.
     */
    public static DynamicSOLoader getInstance() {
        if (mInstance == null) {
            synchronized (DynamicSOLoader.class) {
                if (mInstance == null) {
                    mInstance = new DynamicSOLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * Static bridge that returns the same 0–3 architecture code as getCPUArchitecture on the
     * singleton. An explicit setCPUArchitecture value wins over detection.
     */
    public static int GetCPUArchitecture() {
        return getInstance().getCPUArchitecture();
    }

    public void setLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    public void setGameProcess(boolean gameProcess) {
        mIsGameProcess = gameProcess;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setPersistentAssetsDataPath(String path) {
        mPersistentAssetsDataPath = path;
    }

    public void setUseMD5(boolean useMD5) {
        mUseMD5 = useMD5;
    }

    public boolean useMD5() {
        return mUseMD5;
    }

    /**
     * Reads the hash switch from shared preferences once per process and then caches it. If the
     * global key "__SDKXXHash__" is non-empty, its value is reduced to "1" or "" and written to
     * both per-process keys (suffix true and suffix false), and the global key is cleared. This
     * process's own key is then read and cleared, so each process consumes the switch exactly
     * once. Example: global "1" in the game process writes "__SDKXXHash_false__" and
     * "__SDKXXHash_true__" as "1", reads "1" back, clears that key and caches 1.
     */
    public boolean checkUseXXHash() {
        // A cached answer from an earlier call skips all preference access, so the switch takes
        // effect only at the first call in each process.
        if (mUseXXHash == 0) {
            return false;
        }

        if (mUseXXHash == 1) {
            return true;
        }

        try {
            final String key = "__SDKXXHash__";
            String value = Utile.GetSharedPreferences(mActivity, key, "");
            if (value != null && !value.isEmpty()) {
                // Any value other than exactly "1" is stored as empty, which later reads as off.
                if (value.contentEquals("1")) {
                    value = "1";
                } else {
                    value = "";
                }

                // Writing the other process's key lets that process consume the same switch
                // independently, even though the global key is cleared right below.
                Utile.SetSharedPreferences(mActivity, "__SDKXXHash_" + !mIsGameProcess + "__", value, true);
                Utile.SetSharedPreferences(mActivity, "__SDKXXHash_" + mIsGameProcess + "__", value, true);
                Utile.SetSharedPreferences(mActivity, key, "");
            }

            // Clearing this process's key as soon as it is read means a later process start sees
            // it off unless the global key is set again.
            value = Utile.GetSharedPreferences(mActivity, "__SDKXXHash_" + mIsGameProcess + "__", "");
            if (value != null && !value.isEmpty()) {
                // clear
                Utile.SetSharedPreferences(mActivity, "__SDKXXHash_" + mIsGameProcess + "__", "", true);
            }
            // A null or empty value caches 0, so a missing switch is never read again in this
            // process.
            if (value != null && value.contentEquals("1")) {
                mUseXXHash = 1;
            } else {
                mUseXXHash = 0;
            }
        } catch (Throwable e) {
            // If anything above throws, mUseXXHash stays at its earlier value (-1 on the first
            // call), so the return below gives false and the next call tries the preferences
            // again.
            if (mLoggable) {
                Log.e(TAG, "checkUseXXHash, Throwable: " + e.toString());
            }
        }

        return mUseXXHash == 1;
    }

    /**
     * Returns the seed passed to XXHashUtils.FileXXHash and caches it after the first call. The
     * cache is set to 0 before the read, so a missing or unparsable preference still caches 0 and
     * is never read again. Example: a stored "12345" caches 12345, while "abc" makes
     * Long.parseLong throw, which is caught and leaves 0.
     */
    public long getXXHashSeed() {
        if (mXXHashSeed != -1) {
            return mXXHashSeed;
        }
        mXXHashSeed = 0;

        try {
            final String key = "__SDKXXHashSeed__";
            String value = Utile.GetSharedPreferences(mActivity, key, "");
            if (value != null && !value.isEmpty()) {
                mXXHashSeed = Long.parseLong(value);
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "getXXHashSeed, Throwable: " + e.toString());
            }
        }

        if (mLoggable) {
            Log.d(TAG, "getXXHashSeed: " + mXXHashSeed);
        }
        return mXXHashSeed;
    }

    /**
     * Result of verifyDynamicLibrary. kInvalid means an exception stopped the check. kMD5Miss
     * means no manifest entry matched the name. kFileMiss means the installed library file is
     * absent. kXMLMiss means the library list was null. kSucceeded and kFailed report the hash
     * comparison.
     */
    public enum VerifyResult {
        kInvalid,
        kSucceeded,
        kFailed,
        kFileMiss,
        kXMLMiss,
        kMD5Miss,
    }

    /**
     * Resets the three once-only loader flags and empties the library list, so the next copy, move
     * or verify re-reads both XML manifests and the UnityData tree. Cached directories, the hash
     * switch and seed, the CPU choice and the loaded-library map are kept.
     */
    public void clear() {
        if (mLoggable) {
            Log.d(TAG, "clear...");
        }

        mIsInit = false;
        mIsInitSplit = false;
        mIsInitUnityData = false;
        mLibraryInfos.clear();
    }

    /**
     * Copies every entry and leaves the source files in place. Unlike move, it allocates a 16 KB
     * buffer for the copies.
     */
    public CopySOResult copy() {
        return copyOrMove(true);
    }

    /**
     * Moves every entry. A source that is already gone counts as success when its destination
     * exists.
     */
    public CopySOResult move() {
        return copyOrMove(false);
    }

    /**
     * Fills the library list if needed, then processes entries in list order. "comlibs" names go
     * to the app library directory; "UnityData" names go to a "UnityData_NEW" twin under the
     * persistent path. The first copy or move error returns at once with an error code chosen by
     * the name. Libraries and metadata files are hashed on background threads, and the method
     * polls until every task finishes. It returns the error of the first failed task, or kOK after
     * reporting total time and size.
     */
    public CopySOResult copyOrMove(boolean isCopy) {
        // The order matters for addLibrary's merging. Entries from BinaryPatchMD5.xml come first;
        // SplitLibMD5.xml then overwrites the hashes, priority and split flag of entries with the
        // same name; the UnityData walk adds the remaining data files with empty hashes.
        init();
        initSplit();
        initUnityData();
        final String action = isCopy ? "Copy" : "Move-initDone";
        sdk_coldstartapp_elapsedtime_log.Report(mActivity, "Unity-copyOrMove", 5, action);

        CopySOResult copySOResult = new CopySOResult();
        if (mLibraryInfos != null && !mLibraryInfos.isEmpty()) {
            try {
                String platFolderName = getPlatformFolderName();
                // The platform folder is saved under "__LastCopyPlatform__" before any file is
                // touched, so it is recorded even if a copy then fails.
                Utile.SetSharedPreferences(mActivity, "__LastCopyPlatform__", platFolderName, true);

                // A move needs no transfer buffer, so it stays null. The copy buffer is shared by
                // every file in the loop.
                byte[] buffer = null;
                if (isCopy) {
                    buffer = new byte[16 * 1024];
                }

                // Start time of the whole pass. It is turned into a duration only on the success
                // path below, so it covers both the copying and the waiting for hashes.
                long totalElapsedTimeMS = SystemClock.elapsedRealtime();
                // Read once here and passed into every VerifyTask, so all files in one pass use
                // the same hash mode and seed.
                boolean useXXHash = checkUseXXHash();
                long xxHashSeed = getXXHashSeed();

                File fromPath = null;
                File toPath = null;

                String error = "";
                long verifyFileSize = 0;

                LibraryVerifyManager verifyManager = new LibraryVerifyManager();
                for (int i = 0; i < mLibraryInfos.size(); ++i) {
                    fromPath = null;
                    toPath = null;
                    error = "";

                    LibraryInfo libraryInfo = mLibraryInfos.get(i);
                    String libraryName = libraryInfo.getName();
                    // Installed names drop the platform prefix and extension. On an arm64 device,
                    // "comlibs/arm64-v8a/liblogic.bytes" becomes "<libs dir>/liblogic.so" through
                    // getApplibFilePath and trimSOName.
                    if (libraryName.startsWith("comlibs")) {
                        fromPath = new File(mPersistentAssetsDataPath + libraryName);
                        toPath = new File(getApplibFilePath(libraryName));
                    } else if (libraryName.startsWith("UnityData")) {
                        fromPath = new File(mPersistentAssetsDataPath + libraryName);
                        // Example: "UnityData/Managed/Metadata/global-metadata.dat" goes to
                        // "<persistent>UnityData_NEW/Managed/Metadata/global-metadata.dat". This
                        // is the same path loadSplit later checks for.
                        toPath = new File(mPersistentAssetsDataPath + libraryName.replace("UnityData/", "UnityData_NEW/"));
                    } else {
                        // Entries that start with neither prefix are skipped silently. They are
                        // neither copied nor verified.
                        continue;
                    }

                    if (isCopy) {
                        error = AndroidUtile.copyFileWithBuffer(fromPath, toPath, buffer);
                    } else {
                        // A missing source with an existing destination counts as done. This lets
                        // a move run again after an earlier move already relocated some files.
                        if (fromPath.exists()) {
                            error = AndroidUtile.moveFile(fromPath, toPath);
                        } else {
                            if (!toPath.exists()) {
                                error = "not exists from path: " + fromPath.getAbsolutePath() + ", not exists to path: " + toPath.getAbsolutePath();
                            } else {
                                error = "";
                            }
                        }
                    }

                    // A non-empty error ends the whole pass here. Verify tasks already started for
                    // earlier files keep running on their threads, and this return does not wait
                    // for them.
                    if (error != null && !error.isEmpty()) {
                        error = "copyOrMove, isCopy: " + isCopy + ", libraryName: " + libraryName + ", failed: [" + error + "]";
                        // Error codes are chosen by name: "comlibs" entries map to the Logic
                        // codes, names ending in "-metadata.dat" to the Metadata codes, and all
                        // other UnityData files to the File codes. Each has a copy variant and a
                        // move variant.
                        if (libraryName.startsWith("comlibs")) {
                            if (isCopy) {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Logic_Copy, error);
                            } else {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Logic_Move, error);
                            }
                        } else if (libraryName.endsWith("-metadata.dat")) {
                            if (isCopy) {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Metadata_Copy, error);
                            } else {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Metadata_Move, error);
                            }
                        } else {
                            if (isCopy) {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_File_Copy, error);
                            } else {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_File_Move, error);
                            }
                        }
                        return copySOResult;
                    }

                    // record: toPath file size
                    try {
                        // The installed size of the logic library is stored under
                        // "_LIBLOGIC_LENGTH_" as a decimal string.
                        if (libraryName.contains("liblogic")) {
                            Utile.SetSharedPreferences(mActivity, "_LIBLOGIC_LENGTH_", "" + toPath.length(), true);
                        }
                        // The size recorded here is what verifyFileSize sums for the timing
                        // report. If reading it fails, that is only logged and the loop goes on.
                        libraryInfo.setFileSize(toPath.length());
                    } catch (Throwable e) {
                        if (mLoggable) {
                            Log.e(TAG, "copyOrMove, isCopy: " + isCopy + ", libraryName: " + libraryName + ", failed to get file size: " + toPath.getAbsolutePath());
                        }
                    }

                    // add verify task
                    if ((libraryName.startsWith("comlibs") || libraryName.endsWith("-metadata.dat"))) {
                        verifyManager.addTask(new VerifyTask(libraryInfo, toPath.getAbsolutePath(), useMD5(), useXXHash, xxHashSeed));
                        verifyFileSize += libraryInfo.getFileSize();
                    }
                    if (error != null && !error.isEmpty()) {
                        if (libraryName.startsWith("comlibs")) {
                            if (libraryInfo.getVerifyType() == LibraryInfo.eVerifyType.XXHash) {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Logic_XXHash, error);
                            } else {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Logic_MD5, error);
                            }
                        } else if (libraryName.endsWith("-metadata.dat")) {
                            if (libraryInfo.getVerifyType() == LibraryInfo.eVerifyType.XXHash) {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Metadata_XXHash, error);
                            } else {
                                copySOResult.setError(CopySOResult.eErrorCode.kError_Metadata_MD5, error);
                            }
                        } else {
                            copySOResult.setError(CopySOResult.eErrorCode.kError, error);
                        }
                        return copySOResult;
                    }
                }

                // wait
                while (!verifyManager.isCompleted()) {
                    try {
                        Thread.sleep(5);
                    } catch (Throwable e) {
                    }
                }
                // Computed after the wait, so every task has already recorded the hash type it
                // used.
                final String verifyTypes = verifyManager.getTotalVerifyType(); // XXHash | MD5 | XXHash&MD5

                // Only reached when every copy or move succeeded. The error code comes from the
                // verify type recorded by the failed task, so a file that fell back to MD5 reports
                // an MD5 code.
                VerifyTask failedTask = verifyManager.getLastVerifyFailedTask();
                if (failedTask != null) {
                    String failedLibraryName = "";
                    LibraryInfo failedLibraryInfo = failedTask.getLibraryInfo();
                    if (failedLibraryInfo != null) {
                        failedLibraryName = failedLibraryInfo.getName();
                    }
                    error = failedTask.getErrorMsg();
                    if (failedLibraryName.startsWith("comlibs")) {
                        if (failedLibraryInfo.getVerifyType() == LibraryInfo.eVerifyType.XXHash) {
                            copySOResult.setError(CopySOResult.eErrorCode.kError_Logic_XXHash, error);
                        } else {
                            copySOResult.setError(CopySOResult.eErrorCode.kError_Logic_MD5, error);
                        }
                    } else if (failedLibraryName.endsWith("-metadata.dat")) {
                        if (failedLibraryInfo.getVerifyType() == LibraryInfo.eVerifyType.XXHash) {
                            copySOResult.setError(CopySOResult.eErrorCode.kError_Metadata_XXHash, error);
                        } else {
                            copySOResult.setError(CopySOResult.eErrorCode.kError_Metadata_MD5, error);
                        }
                    } else {
                        copySOResult.setError(CopySOResult.eErrorCode.kError, error);
                    }
                    return copySOResult;
                }

                // The elapsed time and verifyFileSize are reported only when every file passed;
                // failure paths return above without reporting them.
                totalElapsedTimeMS = SystemClock.elapsedRealtime() - totalElapsedTimeMS;
                sdk_coldstartapp_elapsedtime_log.ReportVerify(mActivity, "SDKVerify", "", "Total-Multi", verifyTypes, totalElapsedTimeMS, verifyFileSize);

                copySOResult.setError(CopySOResult.eErrorCode.kOK, "");
            } catch (Throwable e) {
                String error = TAG + ", copyOrMove, isCopy: " + isCopy + ", Throwable: " + e.toString();
                if (mLoggable) {
                    Log.e(TAG, error);
                }
                copySOResult.setError(CopySOResult.eErrorCode.kError, error);
            }
        } else {
            // An empty list, for example when both manifests are absent and UnityData holds no
            // files, touches nothing on disk and reports kError_Files_Empty.
            String error = TAG + ", LibraryInfo list is null or empty";
            copySOResult.setError(CopySOResult.eErrorCode.kError_Files_Empty, error);
        }

        return copySOResult;
    }

    /**
     * Loads the installed libraries and checks that the new metadata exists. It returns 0 on
     * success, -1 for an empty list, -2 for an exception in the first pass, -3 or -7 for a missing
     * library file, -5 for missing metadata in UnityData_NEW, and -9 for an exception in the
     * System.loadLibrary pass. copyOrMove must have run first, because both checks look only at
     * the installed destinations.
     */
    public int loadSplit() {
        int ret = 0;

        if (mLibraryInfos != null && !mLibraryInfos.isEmpty()) {
            // fix if failed
            boolean tryAgain = false;

            try {
                // Orders entries by descending priority. Integer.compare is called with the
                // arguments swapped, so priorities 1, 5, 3 sort as 5, 3, 1.
                class LibraryInfoComparator implements Comparator<LibraryInfo> {
                    @Override
                    public int compare(LibraryInfo info, LibraryInfo otherInfo) {
                        try {
                            return Integer.compare(otherInfo.getPriority(), info.getPriority());
                        } catch (Throwable e) {
                            if (mLoggable) {
                                Log.e(TAG, "loadSplit, compare, Throwable: " + e.toString());
                            }
                        }
                        return 0;
                    }
                }
                // Collections.sort is stable and sorts mLibraryInfos in place. Entries with equal
                // priority, such as the priority-0 entries from BinaryPatchMD5.xml and the
                // UnityData walk, keep their insertion order. The shared list stays re-ordered for
                // all later callers.
                Collections.sort(mLibraryInfos, new LibraryInfoComparator());

                for (int i = 0; i < mLibraryInfos.size(); ++i) {
                    LibraryInfo libraryInfo = mLibraryInfos.get(i);
                    String libraryName = libraryInfo.getName();

                    if (libraryName.startsWith("comlibs")) {
                        // once a load failed, the rest is loaded later by System.loadLibrary
                        if (tryAgain) {
                            continue;
                        }

                        String appLibraryPath = getApplibFilePath(libraryName);
                        File libraryFile = new File(appLibraryPath);
                        // A missing installed library stops the whole method, even if earlier
                        // libraries in this pass were already loaded.
                        if (!libraryFile.exists()) {
                            Log.e(TAG, "loadSplit, not exists appLibraryPath: " + libraryFile.getAbsolutePath());
                            return -3;
                        }

                        // The logic library is never passed to System.load here. Only its path is
                        // recorded under the fixed key "liblogic", which makes
                        // isLibraryLoaded("liblogic") return true.
                        if (libraryName.contains("liblogic")) {
                            if (mLoggable) {
                                Log.d(TAG, "loadSplit, by fake il2cpp, libraryPriority: " + libraryInfo.getPriority() + ", isSplit: " + libraryInfo.isSplit()
                                        + ", appLibraryPath: " + appLibraryPath + ", libraryName: " + libraryName
                                        + ", libraryMD5: " + libraryInfo.getMD5() + ", libraryXXHash: " + libraryInfo.getXXHash());
                            }

                            // put to loaded
                            try {
                                mLoadedLibraries.put("liblogic", libraryFile.getAbsolutePath());
                            } catch (Throwable e) {
                                if (mLoggable) {
                                    Log.e(TAG, "loadSplit, System.load, put loaded: " + libraryName + ", Throwable: " + e.toString());
                                }
                            }

                            continue;
                        }

                        if (mLoggable) {
                            Log.d(TAG, "loadSplit, by System.load, libraryPriority: " + libraryInfo.getPriority() + ", isSplit: " + libraryInfo.isSplit()
                                    + ", appLibraryPath: " + appLibraryPath + ", libraryName: " + libraryName
                                    + ", libraryMD5: " + libraryInfo.getMD5() + ", libraryXXHash: " + libraryInfo.getXXHash());
                        }

                        try {
                            // System.load takes the absolute path, so the app library directory
                            // does not need to be on any search path for this first attempt.
                            System.load(libraryFile.getAbsolutePath());

                            // put to loaded
                            try {
                                // Rebuilds the map key from the file name. For example,
                                // "libfoo.so" becomes "foo" and then "libfoo", the same key that
                                // trimSOName gives isLibraryLoaded.
                                final String soName = "lib" + libraryFile.getName().replace("lib", "").replace(".so", "");
                                mLoadedLibraries.put(soName, libraryFile.getAbsolutePath());
                            } catch (Throwable e) {
                                if (mLoggable) {
                                    Log.e(TAG, "loadSplit, System.load, put loaded: " + libraryName + ", Throwable: " + e.toString());
                                }
                            }
                        } catch (Throwable e) {
                            if (mLoggable) {
                                Log.e(TAG, "loadSplit, System.load, Throwable: " + e.toString() + ", try again later...");
                            }
                            // After one failure, the remaining libraries of this first pass are
                            // skipped, but the metadata checks later in the list still run.
                            tryAgain = true;
                        }
                    } else if (libraryName.contains("-metadata.dat")) {
                        // The metadata file must exist at the UnityData_NEW path where copyOrMove
                        // placed it. Only its existence is checked here, not its hash.
                        String unityDataNEWPath = mPersistentAssetsDataPath + libraryName.replace("UnityData/", "UnityData_NEW/");
                        File file = new File(unityDataNEWPath);
                        if (!file.exists()) {
                            Log.e(TAG, "loadSplit, not exists unityDataNEWPath: " + file.getAbsolutePath());
                            return -5;
                        }
                    }
                }
            } catch (Throwable e) {
                if (mLoggable) {
                    Log.e(TAG, "loadSplit, Throwable: " + e.toString());
                }
                return -2;
            }

            // fix if failed
            if (tryAgain) {
                try {
                    // Appends the app library directory to the class loader's native search path
                    // so that System.loadLibrary can find the installed files by bare name. If
                    // this throws, the -9 path below is taken.
                    fixSystemLibraryLoader();

                    // load the split libraries through the patched library path, the logic one only recorded as above
                    for (int i = 0; i < mLibraryInfos.size(); ++i) {
                        LibraryInfo libraryInfo = mLibraryInfos.get(i);
                        String libraryName = libraryInfo.getName();

                        if (libraryName.startsWith("comlibs")) {
                            String appLibraryPath = getApplibFilePath(libraryName);
                            File libraryFile = new File(appLibraryPath);
                            if (!libraryFile.exists()) {
                                Log.e(TAG, "loadSplit, not exists appLibraryPath: " + libraryFile.getAbsolutePath());
                                return -7;
                            }
                            if (libraryName.contains("liblogic")) {
                                mLoadedLibraries.put("liblogic", libraryFile.getAbsolutePath());
                                continue;
                            }
                            // System.loadLibrary expects the bare name without "lib" and ".so".
                            // "libfoo.so" becomes "foo", and the runtime maps it back to
                            // "libfoo.so" in the search directories.
                            final String soName = libraryFile.getName().replace("lib", "").replace(".so", "");

                            if (mLoggable) {
                                Log.d(TAG, "loadSplit, by System.loadLibrary(" + soName + "), libraryPriority: " + libraryInfo.getPriority()
                                        + ", appLibraryPath: " + appLibraryPath + ", libraryName: " + libraryName
                                        + ", libraryMD5: " + libraryInfo.getMD5());
                            }

                            // A failure here jumps to the -9 catch below, so later libraries in
                            // the list are not attempted.
                            System.loadLibrary(soName);
                            // put to loaded
                            try {
                                mLoadedLibraries.put("lib" + soName, libraryFile.getAbsolutePath());
                            } catch (Throwable e) {
                                if (mLoggable) {
                                    Log.e(TAG, "loadSplit, System.loadLibrary, put loaded: " + libraryName + ", Throwable: " + e.toString());
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (mLoggable) {
                        Log.e(TAG, "loadSplit, System.loadLibrary, Throwable: " + e.toString());
                    }
                    return -9;
                }
            }
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * Fills the list if needed and takes the first entry whose name contains soName as a
     * substring. For example, "liblogic" matches "comlibs/arm64-v8a/liblogic.bytes". It then
     * hashes the installed file at getApplibFilePath(soName) on the calling thread, using the same
     * hash mode and seed rules as copyOrMove.
     */
    public VerifyResult verifyDynamicLibrary(String soName) {
        VerifyResult verifyResult = VerifyResult.kInvalid;

        try {
            init();
            initSplit();
            initUnityData();

            if (mLibraryInfos != null) {
                LibraryInfo libraryInfo = null;
                for (int i = 0; i < mLibraryInfos.size(); ++i) {
                    libraryInfo = mLibraryInfos.get(i);
                    String libraryName = libraryInfo.getName();

                    if (mLoggable) {
                        Log.d(TAG, "verifyDynamicLibrary"
                                + ", soName: " + (soName != null ? soName : "null")
                                + ", libraryName: " + libraryName
                                + ", libraryMD5: " + libraryInfo.getMD5());
                    }

                    // libraryInfo is reset to null at the end of every iteration that does not
                    // match, so it is non-null after the loop only when an entry matched.
                    if (libraryName != null && libraryName.contains(soName)) {
                        break;
                    }

                    libraryInfo = null;
                }

                if (libraryInfo == null) {
                    // Here kMD5Miss means no manifest entry matched the name, not that a hash
                    // differed.
                    verifyResult = VerifyResult.kMD5Miss;
                    Log.e(TAG, "verifyDynamicLibrary"
                            + ", soName: " + (soName != null ? soName : "null")
                            + ", not find libraryInfo");
                } else {
                    // check
                    File libraryFile = new File(getApplibFilePath(soName));
                    if (!libraryFile.exists()) {
                        verifyResult = VerifyResult.kFileMiss;
                        Log.e(TAG, "verifyDynamicLibrary"
                                + ", soName: " + (soName != null ? soName : "null")
                                + ", not exists: " + libraryFile.getAbsolutePath());
                    } else {
                        if (mLoggable) {
                            Log.d(TAG, "verifyDynamicLibrary"
                                    + ", soName: " + (soName != null ? soName : "null")
                                    + ", exists: " + libraryFile.getAbsolutePath());
                        }

                        // xxhash or md5
                        boolean useXXHash = checkUseXXHash();
                        long xxHashSeed = getXXHashSeed();

                        VerifyTask verifyTask = new VerifyTask(libraryInfo, libraryFile.getAbsolutePath(), useMD5(), useXXHash, xxHashSeed);
                        // Runs synchronously rather than through run(). A null buffer makes
                        // verifyLibrary allocate its own 16 KB buffer.
                        String error = verifyTask.verifyLibrary(null);
                        if (error == null || error.isEmpty()) {
                            verifyResult = VerifyResult.kSucceeded;
                        } else {
                            verifyResult = VerifyResult.kFailed;
                            if (mLoggable) {
                                Log.e(TAG, "verifyDynamicLibrary, sSOName: " + (soName != null ? soName : "null")
                                        + ", libraryName: " + libraryInfo.getName() + ", failed: [" + error + "]");
                            }
                        }
                    }
                }
            } else {
                verifyResult = VerifyResult.kXMLMiss;
                Log.e(TAG, "verifyDynamicLibrary"
                        + ", soName: " + (soName != null ? soName : "null")
                        + ", not find xml");
            }
        } catch (Throwable e) {
            Log.e(TAG, "verifyDynamicLibrary"
                    + ", soName: " + (soName != null ? soName : "null")
                    + ", Throwable: " + e.toString());
        }

        return verifyResult;
    }

    public boolean copyDynamicLibrary(String soName) {
        return copyOrMoveDynamicLibrary(soName, true);
    }

    public boolean moveDynamicLibrary(String soName) {
        return copyOrMoveDynamicLibrary(soName, false);
    }

    /**
     * Installs a single library from "<persistent>comlibs/<platform>/<name>.bytes" as "<libs
     * dir>/<name>.so". It makes at most two attempts. After the first failure, the same relative
     * file is extracted from the APK assets into the persistent path and the copy or move is tried
     * again. It returns true only when a copy or move reported an empty error.
     */
    public boolean copyOrMoveDynamicLibrary(String soName, boolean isCopy) {
        boolean result = false;
        String error = "";
        try {
            File oldLibPath = new File(getApplibFilePath(soName));
            String dynamicFilePath = getDynamicFilePath(soName);

            // Two iterations: the first tries the existing file, and the second tries again after
            // extracting it from the assets.
            for (int i = 0; i < 2; ++i) {
                File libPath = new File(dynamicFilePath);
                if (isCopy) {
                    error = AndroidUtile.copyFileWithBuffer(libPath, oldLibPath, null);
                } else {
                    if (libPath.exists()) {
                        error = AndroidUtile.moveFile(libPath, oldLibPath);
                    } else {
                        if (!oldLibPath.exists()) {
                            error = "not exists from path: " + libPath.getAbsolutePath() + ", not exists to path: " + oldLibPath.getAbsolutePath();
                        } else {
                            error = "";
                        }
                    }
                }
                if (error == null || error.isEmpty()) {
                    if (mLoggable) {
                        Log.d(TAG, "copyOrMoveDynamicLibrary, name: " + soName + ", " + (isCopy ? "copy" : "move") + " from dynamic succeeded, FROM: " + dynamicFilePath + ", TO: " + oldLibPath.getAbsolutePath());
                    }
                    result = true;
                    break;
                } else if (i == 0) {
                    // Makes sure the platform folder under the persistent path exists before
                    // CopyAsset writes into it.
                    File dir = new File(getDynamicDirectory());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String fileRelative = getDynamicFileRelativePath(soName);
                    // The asset path and the destination relative path are the same string, for
                    // example "comlibs/x86/libfoo.bytes". Whether the extraction succeeds or not,
                    // the loop still makes its second attempt.
                    boolean ok = AndroidUtile.CopyAsset(mActivity.getAssets(), fileRelative, mPersistentAssetsDataPath, fileRelative);
                    if (ok) {
                        if (mLoggable) {
                            Log.d(TAG, "copyOrMoveDynamicLibrary, name: " + soName + ", copy from assets succeeded, libraryName: " + fileRelative + ", TO: " + mPersistentAssetsDataPath);
                        }
                    } else {
                        if (mLoggable) {
                            Log.w(TAG, "copyOrMoveDynamicLibrary, name: " + soName + ", copy from assets failed, libraryName: " + fileRelative + ", TO: " + mPersistentAssetsDataPath);
                        }
                    }
                } else {
                    if (mLoggable) {
                        Log.w(TAG, "copyOrMoveDynamicLibrary, name: " + soName + ", copy from others not implemented");
                    }
                }
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "copyOrMoveDynamicLibrary, name: " + soName + ", " + (isCopy ? "copy" : "move") + ", Throwable: " + e.toString());
            }
        }
        if (!result) {
            if (mLoggable) {
                Log.w(TAG, "copyOrMoveDynamicLibrary, name: " + soName + ", " + (isCopy ? "copy" : "move") + ", from dynamic failed: " + error);
            }
        }
        return result;
    }

    /**
     * Loads one installed library from "<libs dir>/<name>.so". It first tries System.load with the
     * absolute path. If that throws, it appends the library directory to the class loader's search
     * path and tries System.loadLibrary with the bare name. Either success records the path under
     * "lib" + name in mLoadedLibraries and returns true.
     */
    public boolean loadDynamicLibrary(String soName) {
        boolean result = false;
        try {
            File oldLibPath = new File(getApplibFilePath(soName));

            // IsFileExists tries several checks before giving up, so a file that fails the plain
            // exists() check can still be accepted.
            if (!IsFileExists(oldLibPath.getAbsolutePath())) {
                if (mLoggable) {
                    Log.w(TAG, "loadDynamicLibrary, name: " + soName + ", failed, not exists appLibraryPath: " + oldLibPath.getAbsolutePath());
                }
            } else {
                boolean loadPass = false;
                // Example: "libfoo.so" becomes "foo", the form System.loadLibrary needs. The map
                // key puts the "lib" prefix back on.
                String libSoName = oldLibPath.getName().replace("lib", "").replace(".so", "");

                // method 1
                try {
                    System.load(oldLibPath.getAbsolutePath());
                    loadPass = true;

                    // put to loaded
                    try {
                        mLoadedLibraries.put("lib" + libSoName, oldLibPath.getAbsolutePath());
                    } catch (Throwable e) {
                        if (mLoggable) {
                            Log.e(TAG, "loadDynamicLibrary, System.load, put loaded: lib" + libSoName + ", Throwable: " + e.toString());
                        }
                    }

                    if (mLoggable) {
                        Log.d(TAG, "loadDynamicLibrary, name: " + soName + ", by System.load, appLibraryPath: " + oldLibPath.getAbsolutePath());
                    }
                } catch (Throwable e) {
                    loadPass = false;

                    if (mLoggable) {
                        Log.w(TAG, "loadDynamicLibrary, name: " + soName + ", by System.load, Throwable: " + e.toString() + ", try again...");
                    }
                }

                // method 2
                if (!loadPass) {
                    try {
                        // If fixSystemLibraryLoader throws (class or field not found, or a class
                        // loader of another kind), the catch below logs and the method returns
                        // false.
                        fixSystemLibraryLoader();
                        System.loadLibrary(libSoName);
                        loadPass = true;

                        // put to loaded
                        try {
                            mLoadedLibraries.put("lib" + libSoName, oldLibPath.getAbsolutePath());
                        } catch (Throwable e) {
                            if (mLoggable) {
                                Log.e(TAG, "loadDynamicLibrary, System.loadLibrary, put loaded: lib" + libSoName + ", Throwable: " + e.toString());
                            }
                        }

                        if (mLoggable) {
                            Log.d(TAG, "loadDynamicLibrary, name: " + soName + ", by System.loadLibrary(" + libSoName + "), appLibraryPath: " + oldLibPath.getAbsolutePath());
                        }
                    } catch (Throwable e) {
                        if (mLoggable) {
                            Log.e(TAG, "loadDynamicLibrary, name: " + soName + ", by System.loadLibrary(" + libSoName + "), Throwable: " + e.toString());
                        }
                    }
                }

                if (loadPass) {
                    result = true;
                }
            }

        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "loadDynamicLibrary, name: " + soName + ", Throwable: " + e.toString());
            }
        }

        if (!result) {
            if (mLoggable) {
                Log.w(TAG, "loadDynamicLibrary, name: " + soName + ", from dynamic failed");
            }
        }
        return result;
    }

    /**
     * Normalises the name with trimSOName so that "libfoo", "libfoo.so" and "comlibs/<this
     * platform>/libfoo.bytes" all look up the same key "libfoo". It returns true only when a
     * non-empty path was recorded by loadSplit or loadDynamicLibrary.
     */
    public boolean isLibraryLoaded(String libraryName) {
        boolean ret = false;
        try {
            final String soName = trimSOName(libraryName);
            String libPath = mLoadedLibraries.get(soName);
            if (libPath != null && !libPath.isEmpty()) {
                ret = true;
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "isLibraryLoaded, name: " + libraryName + ", Throwable: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Once-only guards for init, initSplit and initUnityData. Each is set to true before parsing
     * starts, so a parse that fails part-way is not retried until clear() resets them.
     */
    private boolean mIsInit = false;
    private boolean mIsInitSplit = false;
    private boolean mIsInitUnityData = false;

    /**
     * One file hash check that can run on its own thread. The worker writes mErrorMsg under
     * mErrorLock and only then sets mIsCompleted. So once LibraryVerifyManager sees a task as
     * completed, reading its message returns the final value. An empty message means the file
     * passed.
     */
    private class VerifyTask {
        private LibraryInfo mLibraryInfo = null;
        private String mFilePath = "";
        private boolean mUseMD5 = false;
        private boolean mUseXXHash = false;
        private long mXXHashSeed = 0;
        /**
         * An AtomicBoolean makes the worker's completion visible to the thread polling in
         * copyOrMove without taking any lock.
         */
        private AtomicBoolean mIsCompleted = new AtomicBoolean(false);
        private ReentrantLock mErrorLock = null;
        private String mErrorMsg = "";

        public VerifyTask(LibraryInfo libraryInfo, String filePath, boolean useMD5, boolean useXXHash, long xxHashSeed) {
            mLibraryInfo = libraryInfo;
            mFilePath = filePath;
            mUseMD5 = useMD5;
            mUseXXHash = useXXHash;
            mXXHashSeed = xxHashSeed;

            mErrorLock = new ReentrantLock();
        }

        /**
         * Starts a new thread per task. If the thread cannot be created, the error is recorded and
         * the task is marked complete on the calling thread, so the wait loop in copyOrMove still
         * ends.
         */
        private void run() {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorLock.lock();
                        try {
                            mErrorMsg = verifyLibrary(null);
                        } finally {
                            mErrorLock.unlock();
                            // Set in finally, after the unlock, so even a throwable escaping
                            // verifyLibrary marks the task complete and the waiting loop cannot
                            // hang on it.
                            mIsCompleted.set(true);
                        }
                    }
                }).start();
            } catch (Throwable e) {
                mErrorLock.lock();
                try {
                    mErrorMsg = "VerifyTask, run, name: " + mLibraryInfo.getName() + ", Throwable: " + e.toString();
                    Log.e(TAG, mErrorMsg);
                } finally {
                    mErrorLock.unlock();
                    mIsCompleted.set(true);
                }
            }
        }

        /**
         * Returns "" on a match, or an error message that is also logged and reported through
         * unity2017_launch_log. XXHash is tried first when the task's flag is on and the entry has
         * an expected value. A match skips MD5; a mismatch fails at once. If the entry has no
         * XXHash or the file hash comes back empty, it falls through to the MD5 check, which is
         * gated by the loader's useMD5(). Each completed step records its type and elapsed time on
         * the LibraryInfo.
         */
        public String verifyLibrary(byte[] buffer) {
            String error = "";

            if (mFilePath == null || mFilePath.isEmpty()) {
                return "verifyLibrary, filePath is null or empty";
            }

            if (mLibraryInfo == null) {
                return "verifyLibrary, libraryInfo is null, filePath: " + mFilePath;
            }

            String libraryName = mLibraryInfo.getName();
            if (libraryName == null || libraryName.isEmpty()) {
                return "verifyLibrary, libraryName is null or empty, filePath: " + mFilePath;
            }

            // Each background task passes null, so each thread allocates its own 16 KB buffer and
            // no buffer is shared between threads.
            byte[] buf = buffer;

            // elapsed time: ms
            long totalElapsedTimeMS = 0;
            long beginTimeMS = 0;

            try {
                if (buf == null) {
                    buf = new byte[16 * 1024];
                }

                // The labelled block lets a successful XXHash check leave with "break pass",
                // skipping the MD5 check below.
                pass:
                {
                    if (mUseXXHash) {
                        beginTimeMS = SystemClock.elapsedRealtime();

                        String libraryXXHash = mLibraryInfo.getXXHash();

                        // without a usable XXHash, fall back to MD5
                        if (libraryXXHash != null && !libraryXXHash.isEmpty()) {
                            String fileXXHash = XXHashUtils.FileXXHash(mFilePath, mXXHashSeed, buf);
                            if (fileXXHash != null && !fileXXHash.isEmpty()) {
                                // A match is when the computed hash string contains the expected
                                // one as a substring. An exact equal string also passes.
                                if (!fileXXHash.contains(libraryXXHash)) {
                                    totalElapsedTimeMS = SystemClock.elapsedRealtime() - beginTimeMS;
                                    mLibraryInfo.setVerifyType(LibraryInfo.eVerifyType.XXHash, totalElapsedTimeMS);

                                    error = "verifyLibrary, elapsedTime: " + totalElapsedTimeMS + " MS, filePath: " + mFilePath + ", fileXXHash: " + fileXXHash + ", not equals to libraryXXHash: " + libraryXXHash + ", libraryName: " + libraryName;
                                    if (mLoggable) {
                                        Log.e(TAG, error);
                                    }

                                    unity2017_launch_log.report(TAG, error);
                                    return error;
                                }

                                totalElapsedTimeMS = SystemClock.elapsedRealtime() - beginTimeMS;
                                mLibraryInfo.setVerifyType(LibraryInfo.eVerifyType.XXHash, totalElapsedTimeMS);

                                if (mLoggable) {
                                    String msg = "verifyLibrary, elapsedTime: " + totalElapsedTimeMS + " MS, libraryName: " + libraryName + ", libraryXXHash: " + libraryXXHash + ", filePath: " + mFilePath;
                                    Log.d(TAG, msg);
                                }

                                // done
                                break pass;
                            }

                            if (mLoggable) {
                                totalElapsedTimeMS = SystemClock.elapsedRealtime() - beginTimeMS;
                                Log.w(TAG, "verifyLibrary, elapsedTime: " + totalElapsedTimeMS + " MS, fileXXHash is null or empty, filePath: " + mFilePath);
                            }
                        }
                    }

                    // The MD5 step runs when XXHash is off, when the entry has no XXHash, or when
                    // the file hash came back empty.
                    if (useMD5()) {
                        beginTimeMS = SystemClock.elapsedRealtime();

                        String libraryMD5 = mLibraryInfo.getMD5();
                        // An entry without an MD5 value fails here, even though initSplit and init
                        // accept entries that carry only an XXHash.
                        if (libraryMD5 == null || libraryMD5.isEmpty()) {
                            totalElapsedTimeMS = SystemClock.elapsedRealtime() - beginTimeMS;
                            mLibraryInfo.setVerifyType(LibraryInfo.eVerifyType.MD5, totalElapsedTimeMS);

                            error = "verifyLibrary, elapsedTime: " + totalElapsedTimeMS + " MS, filePath: " + mFilePath + ", libraryMD5 is null or empty, libraryName: " + libraryName;
                            if (mLoggable) {
                                Log.e(TAG, error);
                            }

                            unity2017_launch_log.report(TAG, error);
                            return error;
                        }

                        String fileMD5 = MD5Utils.FileMD5(mFilePath, buf);
                        // A null or empty computed MD5 also counts as a mismatch. The comparison
                        // ignores case, so hex digits in upper or lower case match either way.
                        if (fileMD5 == null || fileMD5.isEmpty() || !(fileMD5.equalsIgnoreCase(libraryMD5))) {
                            totalElapsedTimeMS = SystemClock.elapsedRealtime() - beginTimeMS;
                            mLibraryInfo.setVerifyType(LibraryInfo.eVerifyType.MD5, totalElapsedTimeMS);

                            error = "verifyLibrary, elapsedTime: " + totalElapsedTimeMS + " MS, filePath: " + mFilePath + ", fileMD5: " + fileMD5 + ", not equals to libraryMD5: " + libraryMD5 + ", libraryName: " + libraryName;
                            if (mLoggable) {
                                Log.e(TAG, error);
                            }

                            unity2017_launch_log.report(TAG, error);
                            return error;
                        }

                        totalElapsedTimeMS = SystemClock.elapsedRealtime() - beginTimeMS;
                        mLibraryInfo.setVerifyType(LibraryInfo.eVerifyType.MD5, totalElapsedTimeMS);

                        if (mLoggable) {
                            String msg = "verifyLibrary, elapsedTime: " + totalElapsedTimeMS + " MS, libraryName: " + libraryName + ", libraryMD5: " + libraryMD5 + ", filePath: " + mFilePath;
                            Log.d(TAG, msg);
                        }
                    }
                }
            } catch (Throwable e) {
                // An exception while hashing, such as a missing or unreadable file, becomes an
                // error message, so the file counts as failed.
                error = "verifyLibrary, libraryName: " + libraryName + ", filePath: " + mFilePath + ", Throwable: " + e.toString();
            }
            return error;
        }

        private boolean isCompleted() {
            return mIsCompleted.get();
        }

        /**
         * Taking the lock means a reader never sees the message half-written while the worker is
         * still assigning it.
         */
        private String getErrorMsg() {
            mErrorLock.lock();
            try {
                return mErrorMsg;
            } finally {
                mErrorLock.unlock();
            }
        }

        private LibraryInfo getLibraryInfo() {
            return mLibraryInfo;
        }
    }

    /**
     * Holds the tasks of one copyOrMove pass behind a single lock. addTask starts each task as
     * soon as it is added, and every query skips tasks that are still running.
     */
    private class LibraryVerifyManager {
        private List<VerifyTask> mVerifyTasks = null;
        private ReentrantLock mListLock = null;

        public LibraryVerifyManager() {
            mVerifyTasks = new ArrayList<VerifyTask>();
            mListLock = new ReentrantLock();
        }

        /**
         * The task is started while the list lock is held, but run() only spawns the thread and
         * returns, so the lock is held only briefly.
         */
        public void addTask(VerifyTask task) {
            mListLock.lock();
            try {
                boolean ret = mVerifyTasks.add(task);
                if (!ret) {
                    Log.e(TAG, "LibraryVerifyManager, addTask, name: " + task.mLibraryInfo.getName() + ", taskCount: " + mVerifyTasks.size() + ", ret: " + ret);
                } else {
                    task.run();
                }
            } catch (Throwable e) {
                Log.e(TAG, "LibraryVerifyManager, addTask, name: " + task.mLibraryInfo.getName() + ", Throwable: " + e.toString());
            } finally {
                mListLock.unlock();
            }
        }

        /**
         * Returns true when every task has finished, and also for an empty list. An exception
         * while scanning also returns true, so the polling loop in copyOrMove always has a way to
         * end.
         */
        public boolean isCompleted() {
            boolean bRet = true;

            mListLock.lock();
            try {
                for (int i = 0; i < mVerifyTasks.size(); ++i) {
                    VerifyTask task = mVerifyTasks.get(i);
                    if (!task.isCompleted()) {
                        bRet = false;
                        break;
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "LibraryVerifyManager, isCompleted, Throwable: " + e.toString());
                bRet = true;
            } finally {
                mListLock.unlock();
            }

            return bRet;
        }

        /**
         * Joins the distinct verify type names of completed tasks with "&", in first-seen order.
         * For example, tasks recording XXHash, MD5 and XXHash give "XXHash&MD5". Only the type
         * reached by each task's last recorded step counts.
         */
        public String getTotalVerifyType() {
            // "XXHash" | "MD5" | "XXHash&MD5"
            String total = "";

            mListLock.lock();
            try {
                VerifyTask task = null;
                LibraryInfo libraryInfo = null;
                String type = "";
                for (int i = 0; i < mVerifyTasks.size(); ++i) {
                    task = mVerifyTasks.get(i);
                    if (!task.isCompleted()) {
                        continue;
                    }
                    libraryInfo = task.getLibraryInfo();
                    type = libraryInfo.getVerifyType().toString();

                    if (total.contains(type)) {
                        continue;
                    }

                    if (!total.isEmpty()) {
                        total += "&";
                    }
                    total += type;
                }
            } catch (Throwable e) {
                Log.e(TAG, "LibraryVerifyManager, getTotalVerifyType, Throwable: " + e.toString());
            } finally {
                mListLock.unlock();
            }

            return total;
        }

        /**
         * Scans tasks in the order they were added and returns the first completed task with a
         * non-empty error message, or null when every finished task passed.
         */
        public VerifyTask getLastVerifyFailedTask() {
            VerifyTask task = null;

            mListLock.lock();
            try {
                for (int i = 0; i < mVerifyTasks.size(); ++i) {
                    VerifyTask t = mVerifyTasks.get(i);
                    if (!t.isCompleted()) {
                        continue;
                    }
                    String errorMsg = t.getErrorMsg();
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        continue;
                    }

                    task = t;
                    break;
                }
            } catch (Throwable e) {
                Log.e(TAG, "LibraryVerifyManager, getLastVerifyFailedTask, Throwable: " + e.toString());
            } finally {
                mListLock.unlock();
            }

            return task;
        }
    }

    /**
     * Builds the absolute path of the patch file for a library. For example, "libfoo" or
     * "libfoo.so" on arm64 gives "<persistent>comlibs/arm64-v8a/libfoo.bytes". The platform folder
     * already has slashes on both sides, so none are added here.
     */
    public String getDynamicFilePath(String soName) {
        String ret = "";
        try {
            ret = mPersistentAssetsDataPath + "comlibs" + getPlatformFolderName() + trimSOName(soName) + ".bytes";
        } catch (Throwable e) {
            Log.e(TAG, "getDynamicFilePath, Throwable: " + e.toString());
        }
        return ret != null ? ret : "";
    }

    /**
     * Gives the same path as getDynamicFilePath without the persistent prefix.
     * copyOrMoveDynamicLibrary uses it both as the asset path inside the APK and as the
     * destination relative to the persistent path.
     */
    public String getDynamicFileRelativePath(String soName) {
        String ret = "";
        try {
            ret = "comlibs" + getPlatformFolderName() + trimSOName(soName) + ".bytes";
        } catch (Throwable e) {
            Log.e(TAG, "getDynamicFileRelativePath, Throwable: " + e.toString());
        }
        return ret != null ? ret : "";
    }

    /**
     * Cached on first use. The platform folder is fixed from then on, even if setCPUArchitecture
     * is called later.
     */
    private String mDynamicDir = "";

    /**
     * Returns "<persistent>comlibs/<platform>/" and makes sure it ends with a slash. The first
     * computed value is cached for the life of the singleton.
     */
    public String getDynamicDirectory() {
        // cache
        if (mDynamicDir != null && !mDynamicDir.isEmpty()) {
            return mDynamicDir;
        }

        String ret = "";
        try {
            ret = mPersistentAssetsDataPath + "comlibs" + getPlatformFolderName();
        } catch (Throwable e) {
            Log.e(TAG, "getDynamicDirectory, Throwable: " + e.toString());
        }

        if (ret != null && !ret.endsWith("/")) {
            ret += "/";
        }

        if (mLoggable) {
            Log.d(TAG, "getDynamicDirectory: " + ret);
        }

        // cache
        mDynamicDir = ret != null ? ret : "";
        return mDynamicDir;
    }

    /**
     * Explicit architecture set through setCPUArchitecture. ARCH_UNKNOWN, the default, makes
     * getCPUArchitecture detect the architecture from the native library directory on every call.
     */
    private enum CPUArchitecture {
        ARCH_UNKNOWN,
        ARCH_X86,
        ARCH_ARMV7,
        ARCH_ARMV64
    }

    private CPUArchitecture mCPUArchitecture = CPUArchitecture.ARCH_UNKNOWN;

    /**
     * Codes 1, 2 and 3 select x86, armeabi-v7a and arm64-v8a, the same codes getCPUArchitecture
     * returns. Any other value is rejected with false and leaves the previous choice unchanged.
     */
    public boolean setCPUArchitecture(int cpuArchitectureType) {
        if (cpuArchitectureType == 1) {
            Log.d(TAG, "setCPUArchitecture: x86");
            mCPUArchitecture = CPUArchitecture.ARCH_X86;
            return true;
        } else if (cpuArchitectureType == 2) {
            Log.d(TAG, "setCPUArchitecture: armv7");
            mCPUArchitecture = CPUArchitecture.ARCH_ARMV7;
            return true;
        } else if (cpuArchitectureType == 3) {
            Log.d(TAG, "setCPUArchitecture: armv64");
            mCPUArchitecture = CPUArchitecture.ARCH_ARMV64;
            return true;
        } else {
            Log.e(TAG, "setCPUArchitecture: " + cpuArchitectureType);
            return false;
        }
    }

    /**
     * An explicit choice is returned first. Otherwise the app's native library directory path is
     * matched by substring, in this order: "x86", then "arm64", then "arm". So
     * "/data/app/.../lib/arm64" gives 3 rather than 2, because arm64 is tested before arm, and an
     * x86_64 path gives 1. A null activity or any other exception gives 0.
     */
    public int getCPUArchitecture() {
        // 0 -- unknown
        // 1 -- x86
        // 2 -- armeabi-v7a
        // 3 -- arm64-v8a
        int ret = 0;

        if (mCPUArchitecture == CPUArchitecture.ARCH_X86) {
            return 1;
        }
        if (mCPUArchitecture == CPUArchitecture.ARCH_ARMV7) {
            return 2;
        }
        if (mCPUArchitecture == CPUArchitecture.ARCH_ARMV64) {
            return 3;
        }

        try {
            ApplicationInfo info = mActivity.getApplicationContext().getApplicationInfo();
            if (info != null) {
                String str = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    str = info.nativeLibraryDir;
                } else {
                    // Below Gingerbread, ApplicationInfo has no nativeLibraryDir field, so the
                    // conventional per-package lib path is built instead.
                    str = "/data/data/" + info.packageName + "/lib/";
                }
                String lowerStr = str.toLowerCase();

                if (lowerStr.contains("x86")) {
                    ret = 1;
                } else if (lowerStr.contains("arm64")) {
                    ret = 3;
                } else if (lowerStr.contains("arm")) {
                    ret = 2;
                } else {
                    ret = 0;
                    Log.w(TAG, "getCPUArchitecture, failed from nativeLibraryDir: " + str);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "getCPUArchitecture, Throwable: " + e.toString());
        }
        return ret;
    }

    /**
     * Maps the architecture code to a folder name with slashes on both sides, so it can sit
     * between "comlibs" and a file name. Unknown (0) and armv7 (2) both give "/armeabi-v7a/".
     */
    public String getPlatformFolderName() {
        int cpuArchitecture = getCPUArchitecture();

        String ret = "/armeabi-v7a/";
        if (cpuArchitecture == 1) {
            ret = "/x86/";
        } else if (cpuArchitecture == 2) {
        } else if (cpuArchitecture == 3) {
            ret = "/arm64-v8a/";
        }

        return ret;
    }

    /**
     * Strips the "comlibs/<this platform>/" prefix and a trailing ".so" or ".bytes". For example,
     * "comlibs/x86/libfoo.bytes" on x86 gives "libfoo". A prefix for another platform is left in
     * place. A null name throws inside the try, and the method returns "".
     */
    public String trimSOName(String soName) {
        String ret = "";
        try {
            ret = soName;
            if (ret.startsWith("comlibs")) {
                ret = ret.replace("comlibs" + getPlatformFolderName(), "");
            }
            if (ret.endsWith(".so")) {
                ret = ret.replace(".so", "");
            } else if (ret.endsWith(".bytes")) {
                ret = ret.replace(".bytes", "");
            }
        } catch (Throwable e) {
            Log.e(TAG, "trimSOName, Throwable: " + e.toString());
        }
        return ret != null ? ret : "";
    }

    /**
     * Example: "comlibs/arm64-v8a/libfoo.bytes" on arm64 gives "<libs dir>/libfoo.so". The
     * installed name always ends in ".so", whatever the source extension.
     */
    public String getApplibFilePath(String soName) {
        String ret = "";
        try {
            ret = getApplibDirectory() + trimSOName(soName) + ".so";
        } catch (Throwable e) {
            Log.e(TAG, "getApplibFilePath, Throwable: " + e.toString());
        }
        return ret != null ? ret : "";
    }

    /**
     * Cached on first use, so the directory is resolved through whichever activity was set at that
     * time.
     */
    private String mApplibDir = "";

    /**
     * Uses Context.getDir("libs"), which creates the app-private "app_libs" directory if needed.
     * If that directory still cannot be created, it tries "lib" instead. The result always ends
     * with a slash and is cached. fixSystemLibraryLoader appends this same directory to the native
     * search path.
     */
    public String getApplibDirectory() {
        // cache
        if (mApplibDir != null && !mApplibDir.isEmpty()) {
            return mApplibDir;
        }

        String ret = "";
        try {
            ret = mActivity.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
            File dir = new File(ret);
            if (!dir.exists() && !dir.mkdir()) {
                ret = mActivity.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
                dir = new File(ret);
                if (!dir.exists() && !dir.mkdir()) {
                    Log.e(TAG, "getApplibDirectory, can not get dir");
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "getApplibDirectory, Throwable: " + e.toString());
        }

        if (ret != null && !ret.endsWith("/")) {
            ret += "/";
        }

        if (mLoggable) {
            Log.d(TAG, "getApplibDirectory: " + ret);
        }

        // cache
        mApplibDir = ret != null ? ret : "";
        return mApplibDir;
    }

    /**
     * Reports the build id before deleting the installed library file, then calls SetBuildid4GPM.
     * The read must come first because ReadBuildid4GPM receives the file path, and after the
     * delete that file no longer exists. A failed delete is only logged.
     */
    public void deleteApplibAfterLoaded(String soName) {
        try {
            String applibFilePath = getApplibFilePath(soName);

            ReadBuildid4GPM(soName, applibFilePath);
            try {
                File file = new File(applibFilePath);
                if (file.exists()) {
                    boolean ret = file.delete();
                    if (!ret) {
                        Log.e(TAG, "deleteApplibAfterLoaded, delete, failed: " + applibFilePath);
                    } else {
                        if (mLoggable) {
                            Log.d(TAG, "deleteApplibAfterLoaded: " + soName);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "deleteApplibAfterLoaded, delete, Throwable: " + e.toString());
            }
            SetBuildid4GPM();
        } catch (Throwable e) {
            Log.e(TAG, "deleteApplibAfterLoaded, Throwable: " + e.toString());
        }
    }

    /**
     * Removes the "comlibs/" subtree under the app library directory, then deletes every file that
     * walkDirectory passes to the callback. soName is used only as a tag in log messages.
     */
    public void cleanupAllApplibs(String soName) {
        final String fSoName = (soName != null ? soName : "null");
        try {
            String dir = getApplibDirectory();
            AndroidUtile.tryDeleteDirectory(fSoName, dir + "comlibs/");

            AndroidUtile.walkDirectory(dir, new AndroidUtile.WalkDirectoryCallback() {
                @Override
                public void forEach(String filePath) {
                    try {
                        File file = new File(filePath);
                        if (file.exists()) {
                            boolean ok = file.delete();
                            if (!ok) {
                                Log.e(TAG, "cleanupAllApplibs, tag: " + fSoName + ", delete failed, filePath: " + filePath);
                            } else {
                                if (mLoggable) {
                                    Log.d(TAG, "cleanupAllApplibs, tag: " + fSoName + ", delete succeeded, filePath: " + filePath);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "cleanupAllApplibs, tag: " + fSoName + ", delete, Throwable: " + e.toString());
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "cleanupAllApplibs, tag: " + fSoName + ", Throwable: " + e.toString());
        }
    }

    /**
     * Tries three checks in turn, each inside its own try, so a throw in one still lets the next
     * run: exists() on the given path, exists() on its absolute form, then canRead(). It returns
     * true at the first one that succeeds.
     */
    public static boolean IsFileExists(String filePath) {
        boolean ret = false;
        try {
            File file = new File(filePath);

            try {
                if (file.exists()) {
                    ret = true;
                    if (mLoggable) {
                        Log.d(TAG, "IsFileExists, exists1: " + filePath);
                    }
                    return ret;
                }
            } catch (Throwable e) {
                Log.e(TAG, "IsFileExists, exists1, Throwable: " + e.toString());
            }

            try {
                file = file.getAbsoluteFile();
                if (file.exists()) {
                    ret = true;
                    if (mLoggable) {
                        Log.d(TAG, "IsFileExists, exists2: " + filePath);
                    }
                    return ret;
                }
            } catch (Throwable e) {
                Log.e(TAG, "IsFileExists, exists2, Throwable: " + e.toString());
            }
            try {
                file = file.getAbsoluteFile();
                if (file.canRead()) {
                    ret = true;
                    if (mLoggable) {
                        Log.d(TAG, "IsFileExists, canRead: " + filePath);
                    }
                    return ret;
                }
            } catch (Throwable e) {
                Log.e(TAG, "IsFileExists, canRead, Throwable: " + e.toString());
            }

            if (mLoggable) {
                Log.w(TAG, "IsFileExists, not exists: " + filePath);
            }
        } catch (Throwable e) {
            Log.e(TAG, "IsFileExists, Throwable: " + e.toString());
        }
        return ret;
    }

    /**
     * Calls a static ReadBuildid(String, String) method found by reflection, passing the library
     * name and path. It does nothing below API 17 or when either argument is empty. A missing
     * class or method is caught and logged only when logging is on.
     */
    public static void ReadBuildid4GPM(String soName, String applibFilePath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        if (TextUtils.isEmpty(soName)) {
            return;
        }

        if (TextUtils.isEmpty(applibFilePath)) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.weltara.sdk.gsdk.crash.GPM");
            Method method = clazz.getDeclaredMethod("ReadBuildid", String.class, String.class);
            method.setAccessible(true);
            method.invoke(null, soName, applibFilePath);
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "ReadBuildid4GPM, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Calls a static no-argument SetBuildid method found by reflection, with the same API-level
     * gate and silent failure as ReadBuildid4GPM.
     */
    public static void SetBuildid4GPM() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.weltara.sdk.gsdk.crash.GPM");
            Method method = clazz.getDeclaredMethod("SetBuildid");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "SetBuildid4GPM, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Built by the three loaders through addLibrary, in their call order. loadSplit later sorts it
     * in place by priority, and clear() empties it.
     */
    private ArrayList<LibraryInfo> mLibraryInfos = new ArrayList<LibraryInfo>();

    /**
     * Merges entries by name, ignoring case. An existing entry keeps its identity, file size and
     * verify state, and takes the new MD5, XXHash, priority and split flag; a new name is
     * appended. Example: init adds liblogic with priority 0 and split false; initSplit then
     * supplies priority 5, so the same entry becomes priority 5 with split true. Null entries and
     * entries with empty names are logged and dropped.
     */
    private void addLibrary(String from, LibraryInfo libraryInfo) {
        from = (from != null ? from : "null");
        if (libraryInfo == null) {
            Log.e(TAG, "addLibrary, from: " + from + ", libraryInfo is null");
            return;
        }

        final String libraryName = libraryInfo.getName();
        if (libraryName == null || libraryName.isEmpty()) {
            Log.e(TAG, "addLibrary, from: " + from + ", libraryName is null or empty");
            return;
        }

        LibraryInfo newLibraryInfo = null;
        if (mLibraryInfos != null) {
            LibraryInfo existLibraryInfo = null;
            for (int i = 0; i < mLibraryInfos.size(); ++i) {
                existLibraryInfo = mLibraryInfos.get(i);
                if (existLibraryInfo.getName().equalsIgnoreCase(libraryName)) {
                    newLibraryInfo = existLibraryInfo;
                    break;
                }
            }
        } else {
            mLibraryInfos = new ArrayList<LibraryInfo>();
        }

        if (newLibraryInfo != null) {
            newLibraryInfo.setMD5(libraryInfo.getMD5());
            newLibraryInfo.setXXHash(libraryInfo.getXXHash());
            newLibraryInfo.setPriority(libraryInfo.getPriority());
            newLibraryInfo.setSplit(libraryInfo.isSplit());
        } else {
            mLibraryInfos.add(libraryInfo);
        }
    }

    /**
     * Reads "Document/android/BinaryPatchMD5.xml" under the persistent path. For each "item"
     * element, the "name", "md5" and "xxhash" attributes become an entry with priority 0, not
     * split. A missing file adds nothing, and the flag is still set, so the file is not looked for
     * again until clear().
     */
    private void init() {
        if (mIsInit) {
            return;
        }
        mIsInit = true;

        final String phonePersistentAndroidDataPath = mPersistentAssetsDataPath;

        InputStream is = null;
        try {
            final String xmlPath = "Document/android/BinaryPatchMD5.xml";
            File xmlFile = new File(phonePersistentAndroidDataPath, xmlPath);
            if (xmlFile.exists()) {
                final String platformName = getPlatformFolderName();

                is = new FileInputStream(xmlFile);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if (tagName.equals("root")) {
                            } else if (tagName.equals("item")) {
                                String libraryName = parser.getAttributeValue(null, "name");
                                if (libraryName == null || libraryName.isEmpty()) {
                                    Log.e(TAG, "init, libraryName: null or empty");
                                    // A continue inside the switch skips the parser.next() at the
                                    // bottom of the loop, so the parser must be advanced here or
                                    // the loop would repeat the same tag forever.
                                    eventType = parser.next();
                                    continue;
                                }

                                boolean valid = true;
                                // Of the library names, this manifest accepts only
                                // libnativelogin.bytes and liblogic.bytes for this platform. The
                                // liblogic test needs the platform folder directly before the file
                                // name, for example "/arm64-v8a/liblogic.bytes".
                                if (libraryName.startsWith("comlibs")) {
                                    valid = false;
                                    if (libraryName.contains("libnativelogin.bytes")) {
                                        if (libraryName.contains(platformName)) {
                                            valid = true;
                                            if (mLoggable) {
                                                Log.d(TAG, "init, find this platform: " + libraryName);
                                            }
                                        } else {
                                            if (mLoggable) {
                                                Log.d(TAG, "init, find other platform: " + libraryName);
                                            }
                                        }
                                    } else if (libraryName.contains(platformName + "liblogic" + ".bytes")) {
                                        valid = true;
                                    }
                                } else if (libraryName.endsWith("-metadata.dat")) {
                                    // only the global metadata is taken
                                    valid = false;

                                    // add "UnityData/"
                                    if (libraryName.endsWith("global-metadata.dat")) {
                                        // A bare "global-metadata.dat" becomes
                                        // "UnityData/Managed/Metadata/global-metadata.dat", which
                                        // is the form copyOrMove maps into UnityData_NEW.
                                        if (!libraryName.startsWith("UnityData")) {
                                            libraryName = "UnityData/Managed/Metadata/" + libraryName;
                                        }
                                        valid = true;
                                    }
                                }

                                // Names that are neither libraries nor metadata keep valid true
                                // and are added whenever they carry a hash.
                                if (valid) {
                                    String md5 = parser.getAttributeValue(null, "md5");
                                    String xxHash = parser.getAttributeValue(null, "xxhash");

                                    // An entry needs at least one of the two hashes; an item with
                                    // neither is logged and skipped.
                                    if ((md5 == null || md5.isEmpty())
                                            && (xxHash == null || xxHash.isEmpty())) {
                                        Log.e(TAG, "init, read library info failed, libraryName: " + libraryName);
                                        eventType = parser.next();
                                        continue;
                                    }

                                    final int priority = 0;

                                    addLibrary("init", new LibraryInfo(libraryName, md5, xxHash, priority, false));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } else {
                if (mLoggable) {
                    Log.w(TAG, "init, not exists xml: " + xmlFile.getAbsolutePath());
                }
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {
                    Log.e(TAG, "init, close, Throwable: " + e.toString());
                }
            }
        }
    }

    /**
     * Reads "Document/android/SplitLibMD5.xml" under the persistent path. It accepts every library
     * under this platform's folder and every "-metadata.dat" file, each with the priority given in
     * the file and the split flag set. Because it runs after init, addLibrary lets its values
     * replace those of entries with the same name.
     */
    private void initSplit() {
        if (mIsInitSplit) {
            return;
        }
        mIsInitSplit = true;

        final String phonePersistentAndroidDataPath = mPersistentAssetsDataPath;

        InputStream is = null;
        try {
            final String xmlPath = "Document/android/SplitLibMD5.xml";
            File xmlFile = new File(phonePersistentAndroidDataPath, xmlPath);
            if (xmlFile.exists()) {
                final String platformName = getPlatformFolderName();

                is = new FileInputStream(xmlFile);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if (tagName.contentEquals("SOInformation")) {
                            } else if (tagName.contentEquals("item")) {
                                String libraryName = parser.getAttributeValue(null, "name");

                                if (libraryName == null || libraryName.isEmpty()) {
                                    Log.e(TAG, "initSplit, libraryName: null or empty");
                                    eventType = parser.next();
                                    continue;
                                }

                                boolean valid = true;
                                if (libraryName.startsWith("comlibs")) {
                                    valid = false;
                                    // Unlike init, any file name containing this platform's folder
                                    // is accepted, not only the two fixed names.
                                    if (libraryName.contains(platformName)) {
                                        valid = true;
                                    }
                                } else if (libraryName.endsWith("-metadata.dat")) {
                                    valid = true;

                                    // add "UnityData/"
                                    if (!libraryName.startsWith("UnityData")) {
                                        // Any bare metadata name gets the
                                        // "UnityData/Managed/Metadata/" prefix, not just the
                                        // global one.
                                        libraryName = "UnityData/Managed/Metadata/" + libraryName;
                                    }
                                }

                                if (valid) {
                                    String md5 = parser.getAttributeValue(null, "md5");
                                    String xxHash = parser.getAttributeValue(null, "xxhash");
                                    String priority = parser.getAttributeValue(null, "priority");

                                    // Because && binds tighter than ||, an item is rejected when
                                    // both hashes are missing, or when the priority is missing,
                                    // whatever the hashes hold.
                                    if ((md5 == null || md5.isEmpty())
                                            && (xxHash == null || xxHash.isEmpty())
                                            || priority == null || priority.isEmpty()) {
                                        Log.e(TAG, "initSplit, read library info failed, libraryName: " + libraryName);
                                        eventType = parser.next();
                                        continue;
                                    }

                                    // A priority that is not a number makes Integer.parseInt
                                    // throw. The outer catch then ends parsing, so items later in
                                    // the file are never added.
                                    addLibrary("initSplit", new LibraryInfo(libraryName, md5, xxHash,
                                            Integer.parseInt(priority), true));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } else {
                if (mLoggable) {
                    Log.w(TAG, "initSplit, not exists xml: " + xmlFile.getAbsolutePath());
                }
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "initSplit, Throwable: " + e.toString());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {
                    Log.e(TAG, "initSplit, close, Throwable: " + e.toString());
                }
            }
        }
    }

    /**
     * Walks "<persistent>UnityData/" and adds every file except "-metadata.dat" ones, with empty
     * hashes and priority 0. Names are made relative by removing the persistent prefix, which
     * works when that prefix matches the absolute path form. Example:
     * "<persistent>UnityData/Data/level0" becomes "UnityData/Data/level0", which copyOrMove then
     * copies to UnityData_NEW without verifying it.
     */
    private void initUnityData() {
        if (mIsInitUnityData) {
            return;
        }
        mIsInitUnityData = true;

        try {
            final String UnityDataPath = mPersistentAssetsDataPath + "UnityData/";
            List<File> files = getAllFiles(UnityDataPath);
            if (files != null) {
                String libraryName = "";
                for (int i = 0; i < files.size(); ++i) {
                    final String filePath = files.get(i).getAbsolutePath();
                    libraryName = filePath.replace(mPersistentAssetsDataPath, "");
                    // Metadata entries come from the manifests with their hashes, so adding them
                    // here would only duplicate names.
                    if (libraryName.endsWith("-metadata.dat")) {
                        continue;
                    }
                    addLibrary("initUnityData", new LibraryInfo(libraryName, "", "", 0, false));
                }
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "initUnityData, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Recursively collects regular files under a path. Empty or missing directories contribute
     * nothing. Any file whose path contains "comlibs" but not this platform's folder is left out,
     * so other architectures' libraries are never picked up.
     */
    private List<File> getAllFiles(String filePath) {
        List<File> fileList = new ArrayList<File>();
        if (filePath == null || filePath.length() <= 0) {
            return fileList;
        }

        try {
            File root = new File(filePath);
            if (root.exists()) {
                if (root.isDirectory()) {
                    File[] subFiles = root.listFiles();
                    if (subFiles != null && subFiles.length > 0) {
                        for (int i = 0; i < subFiles.length; i++) {
                            List<File> _files = getAllFiles(subFiles[i].getAbsolutePath());
                            fileList.addAll(_files);
                        }
                    } else {
                        // ignore empty directory
                    }
                } else {
                    String _path = root.getAbsolutePath();
                    boolean include = true;
                    if (_path.contains("comlibs")) {
                        if (!_path.contains(getPlatformFolderName())) {
                            // ignore libraries of other platforms
                            include = false;
                            if (mLoggable) {
                                Log.d(TAG, "getAllFiles, ignore file: " + _path);
                            }
                        }
                    }
                    if (include) {
                        fileList.add(root);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "getAllFiles, Throwable: " + e.toString());
        }

        return fileList;
    }

    /**
     * Set only when the search path was actually changed, so a failed attempt is retried on the
     * next call.
     */
    private boolean mIsFixedSystemLibraryLoader = false;

    // appends the app library directory to the class loader's native library directories
    private void fixSystemLibraryLoader() throws Throwable {
        if (mIsFixedSystemLibraryLoader) {
            if (mLoggable) {
                Log.d(TAG, "fixSystemLibraryLoader, done");
            }
            return;
        }

        // Any failure in these lookups, such as a missing class, a missing field or a class loader
        // of another kind, is thrown to the caller. Only the update below is caught here.
        Class clazz = Class.forName("dalvik.system.BaseDexClassLoader");
        Field pathListField = clazz.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object dexPathList = pathListField.get(mActivity.getClassLoader());
        Field nativeLibraryDirectoriesField = dexPathList.getClass().getDeclaredField("nativeLibraryDirectories");
        nativeLibraryDirectoriesField.setAccessible(true);

        Object nativeLibraryDirectories = nativeLibraryDirectoriesField.get(dexPathList);
        try {
            // File[]
            File[] elements = (File[]) nativeLibraryDirectories;
            File[] combined = new File[elements.length + 1];
            System.arraycopy(elements, 0, combined, 0, elements.length);
            File applibFile = new File(getApplibDirectory());
            // The app library directory goes last, so directories already on the search path keep
            // precedence when a file name exists in both places.
            combined[combined.length - 1] = applibFile;
            nativeLibraryDirectoriesField.set(dexPathList, combined);
            mIsFixedSystemLibraryLoader = true;
        } catch (Throwable e) {
            if (mLoggable) {
                Log.w(TAG, "fixSystemLibraryLoader, nativeLibraryDirectories(File[]) Throwable: " + e.toString() + ", try List<File>...");
            }

            try {
                // List<File>
                List<File> elements = (List<File>) nativeLibraryDirectories;
                List<File> combined = new ArrayList<File>(elements.size() + 1);
                combined.addAll(elements);
                File applibFile = new File(getApplibDirectory());
                combined.add(applibFile);
                nativeLibraryDirectoriesField.set(dexPathList, combined);
                mIsFixedSystemLibraryLoader = true;
            } catch (Throwable ee) {
                if (mLoggable) {
                    Log.e(TAG, "fixSystemLibraryLoader, nativeLibraryDirectories(List<File>) Throwable: " + ee.toString());
                }
            }
        }
    }

    // key: lib<name>, value: absolute path of the loaded library
    private Map<String, String> mLoadedLibraries = new HashMap<String, String>();
}
