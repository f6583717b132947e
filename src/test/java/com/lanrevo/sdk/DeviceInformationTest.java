/*
 * Puts DeviceInformation back in its uninitialized state and shows that queries then answer empty.
 * It then runs Init and the wifi fetch and polls until collection reports finished. The values are
 * read both one by one through GetParams and as the joined key=value string from LazyGetAll.
 */
package com.lanrevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Unity's part: Init and FatchWifiStateInfo; the answers read where NativeLogin and the reports read them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {

    @Test
    public void initAndWifiInfoFillTheParameters() throws Exception {
        Field inited = DeviceInformation.class.getDeclaredField("mIsInited");
        inited.setAccessible(true);
        // mIsInited is static. Setting it false makes the uninitialized answers observable
        // whatever ran earlier in this process.
        inited.set(null, false);
        assertEquals("", DeviceInformation.GetParams("os_name"));
        assertEquals("", DeviceInformation.LazyGetAll());

        Application app = RuntimeEnvironment.getApplication();
        // Gives the secure settings an ANDROID_ID, so android_id has a value to report.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        DeviceInformation.Init(Robolectric.buildActivity(Activity.class).setup().get());
        DeviceInformation.FatchWifiStateInfo(app);
        // Collection completes asynchronously, so this polls for up to 1000 × 10 ms = 10 s.
        // IsFinished is asserted afterwards, so a timeout fails instead of passing silently.
        for (int i = 0; i < 1000 && !DeviceInformation.IsFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(DeviceInformation.IsFinished());

        assertEquals("android", DeviceInformation.GetParams("os_name"));
        assertEquals(Build.VERSION.RELEASE, DeviceInformation.GetParams("os_version"));
        assertFalse(DeviceInformation.GetParams("display_width").isEmpty());
        String androidId = DeviceInformation.GetParams("android_id");
        assertFalse(androidId.isEmpty());
        // Wrapping the string in & lets contains match whole pairs: a key that only ends in
        // os_name, or a value that only starts with android, cannot match.
        String all = "&" + DeviceInformation.LazyGetAll() + "&";
        assertTrue(all.contains("&os_name=android&"));
        assertTrue(all.contains("&android_id=" + androidId + "&"));
    }
}
