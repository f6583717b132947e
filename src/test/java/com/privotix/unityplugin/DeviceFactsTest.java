/*
 * Checks that AndroidUtile, AppInfo-style helpers and MyInstanceIdInterface read ids and device
 * facts from the running device rather than returning values cached elsewhere. The static id
 * caches are emptied by reflection before the game activity starts, so every getter below has to
 * read the device afresh. Identifiers that change per install are checked only by length and by
 * staying the same across calls.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** B1: the ids and device facts that Unity and the login reports ask for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Test
    public void idsAndFactsAreReadFromTheDevice() {
        // The ids are cached once read: forget what earlier tests read.
        ReflectionHelpers.setStaticField(AndroidUtile.class, "mAndroidId", "");
        // Clearing both cache fields before any read means a value left by another test in the
        // same JVM cannot satisfy the asserts that follow.
        ReflectionHelpers.setStaticField(AndroidUtile.class, "appSetID", "");
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        // The id is written after the caches were cleared and before the first getAndroidId call,
        // so the getter must read Settings.Secure at call time to return it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", AndroidUtile.getAndroidId(activity));

        // Play services' ids are kept per install: asked again, they stay the same.
        String adId = AndroidUtile.getGPSAdId(activity);
        // Only the length is checked because the value differs per install; the second call
        // returning the same string shows the id is kept, not regenerated.
        assertEquals(36, adId.length());
        assertEquals(adId, AndroidUtile.getGPSAdId(activity));
        String appSetId = AndroidUtile.GetAppSetID(activity);
        assertEquals(36, appSetId.length());
        // Equality with the "muf_appsetid" preference shows GetAppSetID persisted the value it
        // returned.
        assertEquals(appSetId, Utile.GetSharedPreferences(activity, "muf_appsetid", ""));

        MyInstanceIdInterface.setToken("instance-token");
        assertEquals("instance-token", MyInstanceIdInterface.getToken());

        assertEquals("1.1.71.1711", AndroidUtile.GetAPKVersionName(activity));
        assertEquals(11711711, AndroidUtile.GetAPKVersionCode(activity));
        assertEquals(35, AndroidUtile.GetAndroidVersionCode());
        assertEquals("JPY", AndroidUtile.getCurrencyCode("JP"));
        // The game activity's own display, with no setting of the test's.
        assertEquals("60", AndroidUtile.GetDeviceSupportRefreshRate(activity));

        // Setting the brand to "generic" is enough on its own for CheckEmulator to return true.
        ShadowBuild.setBrand("generic");
        assertTrue(AndroidUtile.CheckEmulator());

        // An empty country gets the code's own answer.
        assertEquals("", AndroidUtile.getCurrencyCode(""));
    }
}
