/*
 * Sends a single login-start event carrying device and app identifiers along with the caller's
 * login token. A stored preference, read once per process, can switch it off. Device ID, model and
 * manufacturer come from AndroidUtile first and fall back to DeviceInformation parameters when
 * that returns null or empty. The values are joined into one pipe-delimited string and passed to
 * ReportManager.Send with the time elapsed since client_report_init's startup time.
 */
package com.privotix.unityplugin.report;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.UnityPlayerPrefs;
import com.lanrevo.sdk.DeviceInformation;

public class client_loginv2_start {
    private static int mReportOn = -1;

    public static void Report(Activity activity, String loginToken)
    {
        // Reporting stays on unless the stored value is exactly "0". The check runs only on the
        // first call, and the result is kept for the rest of the process.
        if (mReportOn == -1) {
            String s = UnityPlayerPrefs.getString(activity, "__client_loginv2_start_Report__", "");
            if (s != null && s.contentEquals("0")) {
                mReportOn = 0;
            } else {
                mReportOn = 1;
            }
        }

        if (mReportOn == 0) {
            return;
        }

        try {
            String strAndroidId = AndroidUtile.getAndroidId(activity);
            // Each fallback is taken only when the primary source gives null or an empty string.
            // The fallback result is used as is, so a null from it appears as "null" in the
            // string.
            if (strAndroidId == null || strAndroidId.isEmpty()) {
                strAndroidId = DeviceInformation.GetParams("android_id");
            }

            String model = AndroidUtile.getTelModel();
            if (model == null || model.isEmpty()) {
                model = DeviceInformation.GetParams("device_name");
            }
            String manu = AndroidUtile.getManufacturer();
            if (manu == null || manu.isEmpty()) {
                manu = DeviceInformation.GetParams("device_manufacturer");
            }

            long msStartupTime = client_report_init.GetStartupTime();
            long msNowRtc = SystemClock.elapsedRealtime();
            // Relies on client_report_init having been given the startup time; otherwise this
            // equals the time since device boot.
            long msNowReportCost = msNowRtc - msStartupTime;

            String version = AppInfo.getRealVersion();
            String gameClientVersion = AppInfo.getClientGameVersion();
            long launchCount = AppInfo.getLaunchCount();
            String cpuType = AndroidUtile.getCPUType(activity);
            String channel = AppInfo.getChannel();
            String channelUUid = AppInfo.getAppUUID(activity);
            long appClickId = AppInfo.getAppClickId();
            int cclass = AppInfo.getCClass();
            int ifcclass = AppInfo.getIfCClass();

            // Layout is
            // "2|version|clientVersion|token|launchCount|androidId|cpu|model&manufacturer|channel||uuid|clickId|cclass|ifCClass"
            // with the tenth field empty. Values are inserted without escaping, and a null token
            // becomes the text "null".
            String strExtra =
                    "2"
                            + "|" + version
                            + "|" + gameClientVersion
                            + "|" + loginToken
                            + "|" + launchCount
                            + "|" + strAndroidId // android_id
                            + "|" + cpuType
                            + "|" + model + "&" + manu // 设备型号
                            + "|" + channel
                            + "|"
                            + "|" + channelUUid
                            + "|" + appClickId
                            + "|" + cclass // mCClass
                            + "|" + ifcclass // mIfCClass
            ;
            ReportManager.Send(
                    AppInfo.getNativeZoneId(), // zoneid
                    AppInfo.getNativeAccountId(), // accountid
                    0, // userid
                    msNowReportCost, // msTime
                    "client_loginv2_start", // identify
                    strExtra); // strExtra

        } catch (Throwable throwable) {
            // Failures are logged and swallowed so a reporting error never interrupts the caller's
            // login flow.
            Log.e("client_loginv2_start", "Report, Throwable: " + throwable.toString());
        }
    } // Report
}
