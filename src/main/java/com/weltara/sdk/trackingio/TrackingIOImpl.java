/*
 * Forwards game analytics calls to the static Tracking SDK, one SDK call per method, and logs each
 * call's arguments when debug is on. The Activity given at construction is kept for the object's
 * life and supplies the context for preInit, init and getOaid; preInit and init return silently
 * when it is null. setDebugMode sets both the local logging flag and the SDK's debug mode, so call
 * it before preInit and init to see their log lines. init turns two JSON strings into maps and
 * hands everything to the SDK in one InitParameters object.
 */
package com.weltara.sdk.trackingio;

import android.app.Activity;
import android.util.Log;

import com.privotix.unityplugin.AndroidUtile;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrackingIOImpl {
    /**
     * Gates only this class's Log.d output; the SDK's own debug mode is set alongside it in
     * setDebugMode.
     */
    private boolean isDebug = false;
    private final String TAG = "TrackingIOImpl";

    private final Activity activity;

    public TrackingIOImpl(Activity activity) {
        this.activity = activity;
    }

    public void preInit(String appKey) {
        if (isDebug) {
            Log.d(TAG, "preInit--  appKey:" + appKey);
        }
        // Without an Activity there is no context to pre-initialize with, so the call is skipped
        // and nothing reaches the SDK.
        if (activity == null) return;
        Tracking.preInit(activity, appKey);
    }

    public void setDebugMode(boolean trackInitDebug) {
        isDebug = trackInitDebug;
        Tracking.setDebugMode(trackInitDebug);
    }

    public void init(String appKey, String channelId, String cyId, String installParams, String startupParams) {
        if (isDebug) {
            Log.d(TAG, "init--  appKey:" + appKey + "  channelId:" + channelId + "  cyId:" + cyId + "  startupParams:" + startupParams + "  installParams:" + installParams);
        }
        if (activity == null) return;
        // Both maps start empty, so the SDK always gets non-null maps even when a string is null,
        // empty or fails to parse.
        Map startupParamsMap = new HashMap<>();
        Map installParamsMap = new HashMap<>();
        // Parsing runs in order and stops at the first failure: if installParams parses but
        // startupParams is malformed, the install map is kept and the startup map stays empty; if
        // installParams is malformed, startupParams is never parsed.
        try {
            if (installParams != null && installParams.length() != 0) {
                installParamsMap = AndroidUtile.jsonToMap(new JSONObject(installParams));
            }
            if (startupParams != null && startupParams.length() != 0) {
                startupParamsMap = AndroidUtile.jsonToMap(new JSONObject(startupParams));
            }
        } catch (Throwable tr) {
            // malformed params are ignored; empty maps are used instead
        }

        InitParameters parm = new InitParameters();
        parm.appKey = appKey;
        parm.channelId = channelId;
        parm.cyid = cyId;
        parm.startupParams = startupParamsMap;
        parm.installParams = installParamsMap;

        // The SDK is initialized with the Application from the held Activity, not the Activity
        // itself.
        Tracking.initWithKeyAndChannelId(activity.getApplication(), parm);
    }

    public void onRegister(String accountID) {
        if (isDebug) {
            Log.d(TAG, "onRegister--  accountID:" + accountID);
        }
        Tracking.setRegisterWithAccountID(accountID);
    }

    public void onLogin(String accountID) {
        if (isDebug) {
            Log.d(TAG, "onLogin--  accountID:" + accountID);
        }
        Tracking.setLoginSuccessBusiness(accountID);
    }

    public void trackEvent(String evetId, String extras) {
        if (isDebug) {
            Log.d(TAG, "trackEvent--  eventName:" + evetId + "  extras:" + extras);
        }
        Tracking.setEvent(evetId, extras);
    }

    public void exitSdk() {
        if (isDebug) {
            Log.d(TAG, "exitSdk");
        }
        Tracking.exitSdk();
    }

    public String getDeviceId() {
        String deviceId = Tracking.getDeviceId();
        if (isDebug) {
            Log.d(TAG, "getDeviceId:" + deviceId);
        }
        return deviceId;
    }

    public String getOaid() {
        // Uses the held Activity as the context; unlike preInit and init, there is no null check
        // here.
        String oaid = Tracking.getOaid(activity);
        if (isDebug) {
            Log.d(TAG, "getOaid:" + oaid);
        }
        return oaid;
    }

    public void trackOrder(String transactionId, String currencyType, float currencyAmount) {
        if (isDebug) {
            Log.d(TAG, "trackOrder--  transactionId:" + transactionId + "  currencyType:" + currencyType + "   currencyAmount:" + currencyAmount);
        }
        Tracking.setOrder(transactionId, currencyType, currencyAmount);
    }

    /**
     * 统计在Activity中的停留时长
     */
    public void trackPageDuration(String activityName, long ts) {
        if (isDebug) {
            Log.d(TAG, "trackPageDuration--  activityName:" + activityName + "  duration:" + ts);
        }
        Tracking.setPageDuration(activityName, ts);
    }

    public void trackAppDuration(long ts) {
        if (isDebug) {
            Log.d(TAG, "trackAppDuration--  duration:" + ts);
        }
        Tracking.setAppDuration(ts);
    }

    public void setAttributionParameter(String parmJson) {
        if (isDebug) {
            Log.d(TAG, "setAttributionParameter--  parmJson:" + parmJson);
        }
        Tracking.setAttributionParameter(parmJson);
    }

}
