/*
 * Exposes the same method set as the Tracking-based wrapper but reports through AppLog and
 * BDConvert, so callers can drive either one the same way. init builds an InitConfig from the app
 * key and channel and starts both libraries. Only onRegister, onLogin and trackEvent send data.
 * The remaining methods just log when debug is on, and getDeviceId and getOaid always return an
 * empty string. Unlike the other wrapper, the debug flag here only gates local logging and is
 * never passed to the SDK.
 */
package com.weltara.sdk.volcengine;

import android.app.Activity;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VolcengineImpl {
    private boolean isDebug = false;
    private final String TAG = "TrackingVolcengineImpl";

    private final Activity activity;


    public VolcengineImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only logs; no SDK work happens before init.
     */
    public void preInit(String appKey) {
        if (isDebug) {
            Log.d(TAG, "preInit--  appKey:" + appKey);
        }

    }

    public void setDebugMode(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * cyId, installParams and startupParams reach only the debug log, not the SDK.
     */
    public void init(String appKey, String channelId, String cyId, String installParams, String startupParams) {
        if (activity == null) return;
        InitConfig config = new InitConfig(appKey, channelId);
        // Disables IMEI collection, automatic tracking and SDK logging, and enables play and OAID
        // options on this config.
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(false);
        config.setLogEnable(false);
        // Applied on AppLog globally rather than on the config, and set before AppLog.init runs.
        AppLog.setEncryptAndCompress(true);
        config.setEnablePlay(true);
        config.setOaidEnabled(true);
        // BDConvert is bound to the AppLog instance before AppLog.init is called with the config.
        BDConvert.getInstance().init(activity, AppLog.getInstance());
        AppLog.init(activity, config, activity);
        // Logging comes after initialization, so the line appears only if the calls above return
        // normally.
        if (isDebug) {
            Log.d(TAG, "init--  appKey:" + appKey + "  channelId:" + channelId + "  cyId:" + cyId + "  startupParams:" + startupParams + "  installParams:" + installParams);
        }
    }

    public void onRegister(String accountID) {
        // Registration is reported with the fixed string "default" and true, and the account ID is
        // then also sent as a created game role.
        GameReportHelper.onEventRegister("default", true);
        GameReportHelper.onEventCreateGameRole(accountID);
        if (isDebug) {
            Log.d(TAG, "onRegister--  accountID:" + accountID);
        }
    }

    public void onLogin(String accountID) {
        // The account ID becomes AppLog's user unique ID before the login event is sent.
        AppLog.setUserUniqueID(accountID);
        GameReportHelper.onEventLogin("default", true);
        if (isDebug) {
            Log.d(TAG, "onLogin--  accountID:" + accountID);
        }
    }

    public void trackEvent(String evetId, String extras) {
        try {
            // extras must be a JSON object string; a malformed one is caught below, so the event
            // is not sent and only a stack trace is printed.
            JSONObject jsonObject = new JSONObject(extras);
            AppLog.onEventV3(evetId, jsonObject);
            if (isDebug) {
                Log.d(TAG, "trackEvent--  eventName:" + evetId + "  extras:" + extras);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void exitSdk() {
        if (isDebug) {
            Log.d(TAG, "exitSdk");
        }
    }

    public String getDeviceId() {
        return "";
    }

    public String getOaid() {
        return "";
    }

    public void trackOrder(String transactionId, String currencyType, float currencyAmount) {
        if (isDebug) {
            Log.d(TAG, "trackOrder--  transactionId:" + transactionId + "  currencyType:" + currencyType + "   currencyAmount:" + currencyAmount);
        }
    }

    /**
     * 统计在Activity中的停留时长
     */
    public void trackPageDuration(String activityName, long ts) {
        if (isDebug) {
            Log.d(TAG, "trackPageDuration--  activityName:" + activityName + "  duration:" + ts);
        }
    }

    public void trackAppDuration(long ts) {
        if (isDebug) {
            Log.d(TAG, "trackAppDuration--  duration:" + ts);
        }
    }

    public void setAttributionParameter(String parmJson) {
        if (isDebug) {
            Log.d(TAG, "setAttributionParameter--  parmJson:" + parmJson);
        }
    }
}
