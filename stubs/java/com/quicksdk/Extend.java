/*
 * Stand-in for QuickSDK's Extend (QuickSDK is absent here): the channel's extra functions. The
 * settings list the supported ones (supported_functions); the one the game uses, 105, answers the
 * real-name record of the signed-in account (its age is the setting user_age).
 */
package com.quicksdk;

import android.app.Activity;
import android.provider.Settings;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;

import java.util.Arrays;

public class Extend {
    private static final Extend INSTANCE = new Extend();
    private static final int REAL_NAME = 105;

    public static Extend getInstance() {
        return INSTANCE;
    }

    public String getDeviceID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isFunctionSupported(int functionType) {
        String supported = AppConfig.getInstance().getConfigValue("supported_functions");
        return supported != null && Arrays.asList(supported.split(",")).contains(String.valueOf(functionType));
    }

    /** The function's answer as a string, "" when it has none. */
    public String callFunction(Activity activity, int functionType) {
        JSONObject result = run(functionType);
        return result == null ? "" : result.toString();
    }

    public String callFunctionWithParams(Activity activity, int functionType, String params) {
        return callFunction(activity, functionType);
    }

    public void callFunctionWithParamsCallBack(Activity activity, int functionType, BaseCallBack callBack) {
        JSONObject result = run(functionType);
        if (result != null) {
            callBack.onSuccess(result);
        } else {
            callBack.onFailed(isFunctionSupported(functionType) ? "not logged in" : "function not supported");
        }
    }

    public int getChannelType() {
        return AppConfig.getInstance().getChannelType();
    }

    public int getParentChannelType() {
        return Integer.parseInt(AppConfig.getInstance().getConfigValue("parent_channel_type"));
    }

    private JSONObject run(int functionType) {
        UserInfo user = User.getInstance().getUserInfo();
        if (functionType != REAL_NAME || !isFunctionSupported(functionType) || user == null) {
            return null;
        }
        try {
            int age = Integer.parseInt(AppConfig.getInstance().getConfigValue("user_age"));
            return new JSONObject().put("uid", user.getUID()).put("age", age).put("realName", age > 0)
                    .put("resumeGame", age >= 18).put("other", "");
        } catch (Exception e) {
            return null;
        }
    }
}
