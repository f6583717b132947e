/*
 * Reports progress through app startup and login as analytics events. Callers pass a mainstep, or
 * a mainstep plus a ministep, to ReportMainStep or ReportMiniStep. Each builds a pipe-delimited
 * string from AppInfo values and the milliseconds since the startup time held by
 * client_report_init, then hands it to ReportManager.Send under its own identify string. Each
 * method reads a stored preference once per process to decide whether it reports at all. Set the
 * startup time before the first report, or the elapsed value is counted from device boot.
 */
package com.privotix.unityplugin.report;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.UnityPlayerPrefs;

public class client_loginv2_data {
    /**
     * The numeric position of each constant is what gets sent, so inserting or reordering
     * constants changes the numbers seen by whoever reads the reports; add new ones just before
     * kMaxCount.
     */
    public enum mainstep {
        kInvalid,

        kOnCreate,
        kExtract,
        kShowSplashLogo,
        kShowSplashVideo,
        kPreDownload,
        kNativeLogin,
        kCopyLogic,
        kStartGame,
        kLoadLogic,
        kStartEngine,
        kCSharpStart,
        kShowGame,
        kJavaUI,

        kMaxCount;

        /**
         * Maps a number back to the constant whose ordinal matches. For example, 3 gives
         * kShowSplashLogo, 14 gives kMaxCount, and negative or larger values fall through to
         * kInvalid.
         */
        public static mainstep fromInt(int i) {
            try {
                for (mainstep value : mainstep.values()) {
                    if (value.ordinal() == i) {
                        return value;
                    }
                }
            } catch (Throwable ex) {
            }
            return kInvalid;
        }
    }

    /**
     * Finer-grained steps sent alongside a mainstep; ordinals are reported directly, so the same
     * ordering rule applies as for mainstep.
     */
    public enum ministep {
        kInvalid,

        kOnCreate,
        kCheckUnityPlayer,
        kUnityPlayerOnCreateStart,
        kUnityPlayerOnCreateEnd,

        kLoginLogUploadStart,
        kLoginLogUploadConnetFailed,
        kLoginLogUploadFailed,
        kLoginLogUploadSucceeded,
        kLoginLogUploadEnd,

        kExtractStart,
        kExtractFailed,
        kExtractEnd,

        kShowSplashLogoStart,
        kShowSplashLogoEnd,

        kShowSplashVideoStart,
        kShowSplashVideoPrepared,
        kShowSplashVideoCompletion,
        kShowSplashVideoFailed,
        kShowSplashVideoEnd,

        kPreDownloadStart,
        kPreDownloadSucceeded,
        kPreDownloadFailed,
        kPreDownloadEnd,

        kNativeLoginStart,
        kNativeLoginFailed,
        kNativeLoginMD5Error,
        kNativeLoginEnd,

        kJavaCopyLogicStart,
        kJavaCopyLogicWaitNativeLogin,
        kJavaCopyLogicNotifyNativeLogin,
        kJavaCopyLogicMD5Error,
        kJavaCopyLogicFailed,
        kJavaCopyLogicEnd,

        kJavaReCopyLogicStart,
        kJavaReCopyLogicMD5Error,
        kJavaReCopyLogicFailed,
        kJavaReCopyLogicEnd,

        kCppCopyLogic,
        kCheckStartGameFromJavaCopyLogicEnd,
        kCheckStartGameFromNativeLogin,
        kCheckStartGameFromJavaReCopyLogicEnd,

        kJavaLoadLogicStart,
        kJavaLoadLogicError,
        kJavaLoadLogicEnd,

        kJavaLoadSplitSOStart,
        kJavaLoadSplitSOError,
        kJavaLoadSplitSOEnd,

        kEngineNativeRenderFirstFrameStart,
        kEngineNativeRenderFirstFrameEnd,

        kCSharpSplashScreen,
        kCSharpGameEntry,
        kCSharpGameStart,
        kCSharpGameMain,
        kCSharpGameInit,
        kCSharpLStep_GameInitStart,

        kShowGame,
        kStartEngine,

        kJavaUILoadingStart,
        kJavaUILoadingEnd,

        kJavaUIPRIVATE_POLICYStart,
        kJavaUIPRIVATE_POLICYEnd,

        kJavaUIANNOUNCEMENTStart,
        kJavaUIANNOUNCEMENTEnd,

        kJavaUIANNOUNCEMENT_FORCEStart,
        kJavaUIANNOUNCEMENT_FORCEEnd,

        kJavaUINETWORK_OFFLINEStart,
        kJavaUINETWORK_OFFLINEEnd,

        kJavaUINETWORK_NOT_AVAILABLEStart,
        kJavaUINETWORK_NOT_AVAILABLEEnd,

        kJavaUIDISKFULLStart,
        kJavaUIDISKFULLEnd,

        kJavaUIDIALOG_POPUPStart,
        kJavaUIDIALOG_POPUPEnd,

        kNativeLoginXMLMiss,
        kNativeLoginFileMiss,
        kNativeLoginMD5Miss,

        kEngineIL2CPPSetDataDirV2,
        kEngineIL2CPPSetDataDir,
        kEngineIL2CPPInit,
        kEngineIL2CPPSetConfig,

        kMaxCount;

        /**
         * Same lookup as mainstep.fromInt; any unmatched number yields kInvalid.
         */
        public static ministep fromInt(int i) {
            try {
                for (ministep value : ministep.values()) {
                    if (value.ordinal() == i) {
                        return value;
                    }
                }
            } catch (Throwable ex) {
            }
            return kInvalid;
        }
    }

    /**
     * -1 - 未检测
     * 0 - 禁用
     * 1 - 启用
     */
    private static int mMainStepOn = -1;
    /**
     * Same -1/0/1 meaning as mMainStepOn, but for ReportMiniStep.
     */
    private static int mMiniStepOn = -1;

    public static void ReportMainStep(Activity activity, mainstep main) {
        // The preference is read only on the first call. The cached result lasts for the life of
        // the process, so changing the preference later has no effect until restart. Main-step
        // reports stay on unless the stored value is exactly "0".
        if (mMainStepOn == -1) {
            String s = UnityPlayerPrefs.getString(activity, "__client_loginv2_data_ReportMainStep__", "");
            if (s != null && s.contentEquals("0")) {
                mMainStepOn = 0;
            } else {
                mMainStepOn = 1;
            }
        }

        if (mMainStepOn == 0) {
            return;
        }

        try {
            long msNowRtc = SystemClock.elapsedRealtime();
            // Milliseconds since the recorded startup. For example, a startup of 10000 and a
            // current time of 12500 give 2500. If SetStartupTime was never called, the startup
            // time is 0 and this is the full time since boot.
            long msNowReportCost = msNowRtc - client_report_init.GetStartupTime();

            // Layout is
            // "2|version|launchCount;mainOrdinal;extractFlag;elapsed||cclass|uuid|clickId|channel|ifCClass".
            // The third field packs four values separated by semicolons, and the field after it is
            // left empty.
            String strExtra = "2"
                    + "|" + AppInfo.getClientGameVersion()
                    + "|" + AppInfo.getLaunchCount()
                    + ";" + main.ordinal()
                    + ";" + (AppInfo.getExtractAll(activity) ? "1" : "0")
                    + ";" + msNowReportCost
                    + "|"
                    + "|" + AppInfo.getCClass()
                    + "|" + AppInfo.getAppUUID(activity)
                    + "|" + AppInfo.getAppClickId()
                    + "|" + AppInfo.getChannel()
                    + "|" + AppInfo.getIfCClass(); // mIfCClass
            ReportManager.Send(
                    AppInfo.getNativeZoneId(), // zoneid
                    AppInfo.getNativeAccountId(), // accountid
                    0, // userid
                    msNowReportCost, // msTime
                    "client_loginv2_data", // identify
                    strExtra); // strExtra

        } catch (Throwable throwable) {
            // Any failure while gathering values or sending is logged and dropped, so reporting
            // does not break the startup flow that called it.
            Log.e("client_loginv2_data", "ReportMainStep, main:" + main.toString() + ", Throwable: " + throwable.toString());
        }
    } // ReportMainStep

    public static void ReportMiniStep(Activity activity, mainstep main, ministep mini) {
        // Unlike main steps, mini-step reports default to off. They turn on only when the
        // preference is exactly "1", the channel matches a particular test channel, or AppInfo
        // reports debug mode.
        if (mMiniStepOn == -1) {
            String s = UnityPlayerPrefs.getString(activity, "__client_loginv2_data_ReportMiniStep__", "");
            if (s != null && s.contentEquals("1")) {
                mMiniStepOn = 1;
            } else if (AppInfo.getChannel().contentEquals("and_taptap_test")) {
                mMiniStepOn = 1;
            } else if (AppInfo.isDebugMode()) {
                mMiniStepOn = 1;
            } else {
                mMiniStepOn = 0;
            }
        }

        if (mMiniStepOn == 0) {
            return;
        }

        try {
            long msNowRtc = SystemClock.elapsedRealtime();
            long msNowReportCost = msNowRtc - client_report_init.GetStartupTime();

            long launchCount = AppInfo.getLaunchCount();
            String clientGameVersion = AppInfo.getClientGameVersion();
            int mainInt = main.ordinal();
            int miniInt = mini.ordinal();
            int cClass = AppInfo.getCClass();
            String appUUID = AppInfo.getAppUUID(activity);
            long appClickId = AppInfo.getAppClickId();
            String channelId = AppInfo.getChannel();
            // Field order differs from ReportMainStep:
            // "launchCount|version|main|mini||cclass|uuid|clickId|2|channel". The constant 2 here
            // is the ninth field, not the first, and the fifth field is empty.
            String strExtra =
                    launchCount
                    + "|" + clientGameVersion
                    + "|" + mainInt
                    + "|" + miniInt
                    + "|"
                    + "|" + cClass
                    + "|" + appUUID
                    + "|" + appClickId
                    + "|2"
                    + "|" + channelId
            ;
            ReportManager.Send(
                    AppInfo.getNativeZoneId(), // zoneid
                    AppInfo.getNativeAccountId(), // accountid
                    0, // userid
                    msNowReportCost, // msTime
                    "client_loginv2_data_min", // identify
                    strExtra); // strExtra

        } catch (Throwable throwable) {
            Log.e("client_loginv2_data", "ReportMiniStep, main:" + main.toString() + ", mini: " + mini.toString() + ", Throwable: " + throwable.toString());
        }
    } // ReportMiniStep
}
