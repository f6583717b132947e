/*
 * Loads each channel hook plugin by reflection, as the channel SDK does, and calls it with a live
 * activity. It then checks that both entry activities are exported and finish as soon as they
 * start. A plugin that fails to load, lacks a no-arg constructor, or throws from callPlugin fails
 * the test.
 */
package com.fenrotec.plugin.bytedance;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.fenrotec.plugin.IPlugin;
import com.mobile.sgame.hykb.wxapi.WXEntryActivity;
import com.mobile.sgame.hykb.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelPluginsTest {

    @Test
    public void channelSdkCallsThePluginsAndWeChatOpensTheEntries() throws Exception {
        // the channel SDK's part: each hook's plugin loaded by name and called with the activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String hook : new String[]{"AfterInit", "AfterLogin", "OnPause", "OnPay", "OnRegist", "OnResume", "SetGameRole"}) {
            // Class names are built from the package, the hook and "Plugin"; for example, OnPay
            // gives com.fenrotec.plugin.bytedance.OnPayPlugin. Renaming a plugin class breaks this
            // lookup.
            IPlugin plugin = (IPlugin) Class.forName("com.fenrotec.plugin.bytedance." + hook + "Plugin")
                    .getDeclaredConstructor().newInstance();
            plugin.callPlugin(activity);
        }

        // WeChat's part: it opens the entries from its own app
        for (Class<? extends Activity> entry : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // exported must be true, or another app could not start the entry.
            assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), entry), 0).exported);
            // An empty Intent is enough: the entry must have finished itself by the end of setup
            // instead of staying on screen.
            assertTrue(Robolectric.buildActivity(entry, new Intent()).setup().get().isFinishing());
        }
    }
}
