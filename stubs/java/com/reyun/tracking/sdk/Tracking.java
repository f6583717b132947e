/*
 * Stand-in for Reyun's Tracking attribution SDK (absent here; nothing is sent anywhere). It records
 * each call in `events` and the InitParameters it was started with, and answers the device id
 * (ANDROID_ID) of the app it was started with; there is no OAID service on this device.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class Tracking {
    /** Each call as "name:arguments", oldest first. */
    public static final List<String> events = new ArrayList<String>();
    public static InitParameters initParameters;
    private static Context context;

    public static void preInit(Context ctx, String appKey) {
        context = ctx.getApplicationContext();
        record("preInit", appKey);
    }

    public static void setDebugMode(boolean debug) { record("setDebugMode", debug); }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        context = application;
        initParameters = parameters;
        record("init", parameters.appKey, parameters.channelId, parameters.cyid);
    }

    public static void setRegisterWithAccountID(String accountId) { record("register", accountId); }

    public static void setLoginSuccessBusiness(String accountId) { record("login", accountId); }

    public static void setEvent(String eventName, String extras) { record("event", eventName, extras); }

    public static void setOrder(String transactionId, String currency, float amount) {
        record("order", transactionId, currency, amount);
    }

    public static void setPageDuration(String name, long durationMs) { record("pageDuration", name, durationMs); }

    public static void setAppDuration(long durationMs) { record("appDuration", durationMs); }

    public static void setAttributionParameter(String json) { record("attribution", json); }

    public static void exitSdk() { record("exit"); }

    public static String getDeviceId() {
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOaid(Context ctx) {
        return "";
    }

    private static void record(Object... parts) {
        events.add(TextUtils.join(":", parts));
    }
}
