/*
 * Starts MobaGameMainActivityWithExtractor under Robolectric and checks, through Bugly's recorded
 * builder and call list, which settings crash reporting starts with and which Unity calls reach
 * it. setUp clears BuglySDK's static handler and context and the recorded Bugly state so each
 * start looks like the first. The main looper is idled after a start and after a batch of calls so
 * that queued main-thread work has run before the record is read.
 */
package com.privotix.unityplugin.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privotix.unityplugin.AppInitProvider;
import com.privotix.unityplugin.MobaGameMainActivityWithExtractor;
import com.tencent.bugly.library.Bugly;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// A5: the main activity starts crash reporting through CrashSDKManager, with what Unity stored.
@RunWith(RobolectricTestRunner.class)
public class BuglySDKTest {

    @Before
    public void setUp() {
        // Registering the provider first puts the app's initialization in place before any
        // activity starts.
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.sgame.AppInitProvider");
        // Bugly starts once per process; each test is a new process here.
        ReflectionHelpers.setStaticField(BuglySDK.class, "mainHandler", null);
        ReflectionHelpers.setStaticField(BuglySDK.class, "sContext", null);
        Bugly.builder = null;
        Bugly.calls.clear();
    }

    private Activity startMain() {
        Activity main = Robolectric.buildActivity(MobaGameMainActivityWithExtractor.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void startsWithTheStoredConfigAndPassesUnityCallsOn() {
        Activity unity = Robolectric.buildActivity(Activity.class).get();
        // Unity stores this JSON before the main activity starts, and the start reads it back.
        BuglySDK.InitConfig(unity, "{\"appId\":\"app-1\",\"appKey\":\"key-1\",\"userId\":\"42\",\"deviceId\":\"dev-9\",\"channel\":\"and_cn\"}");
        startMain();

        assertEquals("app-1", Bugly.builder.appId);
        assertEquals("key-1", Bugly.builder.appKey);
        assertEquals("42", Bugly.builder.userId);
        assertEquals("dev-9", Bugly.builder.uniqueId);
        // The channel the app starts it with (version.xml's) wins over the stored one.
        assertEquals("android", Bugly.builder.appChannel);
        // Version and build number come from the app's own configuration, not from the stored
        // JSON.
        assertEquals("1.1.71", Bugly.builder.appVersion);
        assertEquals("11711711", Bugly.builder.buildNumber);

        // The expected list has no entry for this "0": its only updateUserId carries the stored 42
        // and comes before init.
        BuglySDK.updateUserId(unity, "0");
        BuglySDK.AddTags("ranked");
        // The JSON extra reaches Bugly as a map, recorded as {map=5v5}.
        BuglySDK.PostException(4, "title", "reason", "stack", "{\"map\":\"5v5\"}");
        BuglySDK.TestCrash_Java();
        shadowOf(Looper.getMainLooper()).idle();
        // Order matters: the stored user id is set before init, then the Unity calls follow in the
        // order made.
        assertEquals(Arrays.asList("updateUserId:42", "init:app-1", "setCaseLabels:ranked",
                "postException:4|title|reason|stack|{map=5v5}", "testCrash:100"), Bugly.calls);
    }

    @Test
    public void disabledFromUnityItStaysOffAtTheNextStart() {
        startMain();
        assertEquals("YOUR_BUGLY_APP_ID", Bugly.builder.appId);

        // The disabled state is kept, so after the statics are cleared again the next start builds
        // no Bugly at all.
        BuglySDK.SetEnable(0);
        ReflectionHelpers.setStaticField(BuglySDK.class, "mainHandler", null);
        Bugly.builder = null;
        Bugly.calls.clear();
        startMain();
        assertNull(Bugly.builder);
        BuglySDK.AddTags("ranked");
        shadowOf(Looper.getMainLooper()).idle();
        // Calls made while disabled are dropped, not queued: nothing is recorded even after the
        // looper runs.
        assertTrue(Bugly.calls.isEmpty());
    }
}
