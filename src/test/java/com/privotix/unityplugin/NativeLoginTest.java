/*
 * Tests NativeLogin from start to finish: init copies libnativelogin out of the persistent asset
 * folder and MD5-verifies it, start pushes launch and device values to the native side, and native
 * callbacks are posted back to the main looper. ShadowNativeLogin records each native method
 * called, keyed by name with its arguments and kept in call order, which lets the test check
 * values, the number of methods and which came last. NativeLogin and AndroidUtile keep their ids,
 * flags and first activity in static fields for the whole process, so setUp resets them by
 * reflection before every test and rebuilds the loader and device information they read.
 */
package com.privotix.unityplugin;

import static com.privotix.unityplugin.DynamicSOLoaderTest.write;
import static com.privotix.unityplugin.DynamicSOLoaderTest.writeList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrevo.sdk.DeviceInformation;
import com.privotix.unityplugin.utils.MD5Utils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeLoginTest {
    private Activity activity;
    private String path;

    @Before
    public void setUp() throws Exception {
        // The provider is created before the activity, the order Android uses when a process
        // starts.
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.sgame.AppInitProvider");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        UnityPlayer.currentActivity = activity;
        ShadowNativeLogin.calls.clear();
        // Libraries and their MD5 list are written under this path, and the loader is built over
        // the same path with MD5 checking on.
        path = activity.getFilesDir() + "/persistent/";
        DynamicSOLoaderTest.newLoader(activity, path).setUseMD5(true);
        // NativeLogin and AndroidUtile keep their ids and the first activity for the process
        setStatic(NativeLogin.class, "mCurrentActivity", null);
        setStatic(NativeLogin.class, "mInitialized", false);
        // Reset to kSucceeded; the refusal test shows init overwrites it when verification fails.
        setStatic(NativeLogin.class, "mVerifyResult", DynamicSOLoader.VerifyResult.kSucceeded);
        // Empty strings clear the cached ids, so each getter works them out again from the
        // ANDROID_ID set below.
        for (String name : new String[]{"mDeviceID", "mDeviceUniqueIdentifier", "mDeviceUniqueID", "mAndroidID", "mAdvertisingID"}) {
            setStatic(NativeLogin.class, name, "");
        }
        setStatic(AndroidUtile.class, "mAndroidId", "");
        // Every id assertion below is built from this ANDROID_ID value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceInformation.Init(activity);
        DeviceInformation.FatchWifiStateInfo(activity);
    }

    /**
     * Writes a static field by reflection: setAccessible reaches private fields, and the null
     * target makes Field.set act on the static.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Writes the library as a .bytes file under comlibs/arm64-v8a, plus a BinaryPatchMD5.xml whose
     * root holds one item naming it with the attributes write returns, so MD5 verification can
     * match the file.
     */
    private void writeLibrary() throws Exception {
        String name = "comlibs/arm64-v8a/libnativelogin.bytes";
        writeList(path, "BinaryPatchMD5.xml", "root", "<item name=\"" + name + "\" " + write(path, name, "native") + "/>");
    }

    @Test
    public void startPushesTheLaunchValuesToNative() throws Exception {
        writeLibrary();
        // A successful init copies the verified library into the app's libs directory as
        // libnativelogin.so, as the next assertions check.
        NativeLogin.init(true, true);
        assertTrue(NativeLogin.isInitialized());
        assertEquals(DynamicSOLoader.VerifyResult.kSucceeded, NativeLogin.getVerifyResult());
        assertTrue(new File(activity.getDir("libs", 0), "libnativelogin.so").exists());

        // start answers 2 once the library is copied and verified, and 0 when it is not.
        assertEquals(2, NativeLogin.start(""));
        assertArrayEquals(new Object[]{(int) AppInfo.getLaunchCount()}, ShadowNativeLogin.calls.get("nativeSetLaunchCount"));
        assertArrayEquals(new Object[]{"1.1.71.1711", "127.0.0.1", 9101, "127.0.0.1", 9102, "127.0.0.1", 9103, "android", "",
                "127.0.0.1", "http://127.0.0.1:9104/version"}, ShadowNativeLogin.calls.get("nativeSetVersionXML"));
        assertEquals("a1b2c3", ShadowNativeLogin.calls.get("nativeSetAndroidID")[0]);
        assertEquals("android", ShadowNativeLogin.calls.get("nativeSetOSName")[0]);
        assertEquals(NativeLogin.getDeviceID(), ShadowNativeLogin.calls.get("nativeSetDeviceID")[0]);
        List<String> pushed = new ArrayList<>(ShadowNativeLogin.calls.keySet());
        // Exactly 26 distinct native methods are called, and nativeColdStart is the last, after
        // every value has been pushed.
        assertEquals(26, pushed.size());
        assertEquals("nativeColdStart", pushed.get(25));
    }

    @Test
    public void startRefusesWithoutACopiedAndVerifiedLibrary() throws Exception {
        // No library has been written yet, so init leaves NativeLogin uninitialised.
        NativeLogin.init(true, true);
        assertFalse(NativeLogin.isInitialized());
        assertEquals(0, NativeLogin.start(""));

        // copied, but no list names it
        write(path, "comlibs/arm64-v8a/libnativelogin.bytes", "native");
        NativeLogin.init(true, true);
        assertEquals(DynamicSOLoader.VerifyResult.kMD5Miss, NativeLogin.getVerifyResult());
        assertEquals(0, NativeLogin.start(""));
        // Neither refused start reached the native side: the shadow recorded nothing.
        assertTrue(ShadowNativeLogin.calls.isEmpty());
    }

    @Test
    public void nativeCallbacksComeBackOnTheMainThread() {
        NativeLogin.postOnMainLooperFromNative(100, 42L);
        NativeLogin.runOnUIThreadFromNative(activity, 43L);
        // Idling 100 ms of looper time runs both posted callbacks, each of which hands its long
        // back to its own native callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new Object[]{42L}, ShadowNativeLogin.calls.get("nativePostOnMainLooperCallback"));
        assertArrayEquals(new Object[]{43L}, ShadowNativeLogin.calls.get("nativeRunOnUIThreadCallback"));
    }

    /** libnativelogin not loaded yet: its natives throw UnsatisfiedLinkError. */
    @Implements(value = NativeLogin.class, isInAndroidSdk = false)
    public static class ShadowUnloadedNativeLogin {
        @Implementation
        protected static void nativeOnCustomerServiceClick() {
            throw new UnsatisfiedLinkError("nativeOnCustomerServiceClick");
        }
    }

    @Test
    @Config(shadows = ShadowUnloadedNativeLogin.class)
    public void customerServiceClickBeforeTheLibraryLoads() {
        // Passes only if customerServiceClick keeps the UnsatisfiedLinkError from escaping;
        // nothing else is asserted.
        NativeLogin.customerServiceClick();
    }

    @Test
    public void deviceIdentifierGettersAnswer() {
        assertEquals("a1b2c3", NativeLogin.getAndroidID());
        // Current Android refuses the telephony id: ANDROID_ID comes next.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // With the phone-state permission refused, the unique id is the lowercase MD5 of
        // ANDROID_ID.
        String uniqueID = NativeLogin.getDeviceUniqueID();
        assertEquals(MD5Utils.MD5("a1b2c3").toLowerCase(), uniqueID);
        String identifier = NativeLogin.getDeviceUniqueIdentifier();
        // The identifier joins the unique id, ANDROID_ID and the advertising id, in that order.
        assertEquals(uniqueID + "a1b2c3" + NativeLogin.getAdvertisingID(), identifier);
        // The identifier is also saved to Unity's prefs under JsonDeviceID.
        assertEquals(identifier, UnityPlayerPrefs.getString(activity, "JsonDeviceID"));
        assertEquals("and_" + identifier, NativeLogin.getDeviceID());
        // The auth key is a query string of the advertising id, ANDROID_ID and the unique id.
        assertEquals("gps_adid=" + NativeLogin.getAdvertisingID() + "&android_id=a1b2c3&device_unique_id=" + uniqueID,
                NativeLogin.getAuthKey());
    }
}
