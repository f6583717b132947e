/*
 * Stand-in for QuickSDK's AppConfig (QuickSDK is absent here): the product code and key and the
 * channel's settings, read from the app's assets file quicksdk.properties when the app starts.
 */
package com.quicksdk.utility;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private final Properties settings = new Properties();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Called by QuickSdkApplication.onCreate. */
    public void load(Context context) {
        try (InputStream in = context.getAssets().open("quicksdk.properties")) {
            settings.load(in);
        } catch (Exception e) {
            Log.e("QuickSDK", "AppConfig, quicksdk.properties not read: " + e);
        }
    }

    /** null when the settings have no such key. */
    public String getConfigValue(String key) {
        return settings.getProperty(key);
    }

    public String getProductCode() { return getConfigValue("product_code"); }

    public String getProductKey() { return getConfigValue("product_key"); }

    public String getSdkVersion() { return getConfigValue("sdk_version"); }

    public String getChannelSdkVersion() { return getConfigValue("channel_sdk_version"); }

    public int getChannelType() {
        return Integer.parseInt(settings.getProperty("channel_type", "0"));
    }
}
