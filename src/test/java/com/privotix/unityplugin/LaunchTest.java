/*
 * Walks through the launch path. On first launch SplashActivity shows a privacy AlertDialog:
 * accepting stores "1" under "__QuickSDK_ShowPrivace__" and starts
 * MobaGameMainActivityWithExtractor, while declining kills the process and stores nothing, and a
 * later launch skips the prompt once the flag is set. The main activity relays the launch to
 * MobaGameUnityActivity with tag 400 and passes on any deep link as the "__DEEP_LINK_TAG_" extra,
 * where the game activity picks it up again; tag 600 makes the main activity finish and kill the
 * process. setUp creates both init providers each time so whatever they set up at process start is
 * there before any activity runs.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.privotix.unityplugin.bridge.DeeplinkPlugin;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

// A1 launch with the privacy prompt, A2 the main relay, A6 the deep link that opened the app.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host creates the providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.sgame.AppInitProvider");
        Robolectric.setupContentProvider(UnityInitProvider.class, "com.mobile.sgame.UnityInitProvider");
    }

    private Intent launchSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The looper is run so anything SplashActivity posts happens; the result is null when
        // nothing was started, as when the prompt is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void acceptingThePrivacyPromptStartsTheGameOnceAndForAll() {
        assertEquals("android", AppInfo.getChannel());
        // The value equals, as a string, what GetAPKVersionCode returns in DeviceFactsTest.
        assertEquals("11711711", AppInfo.getClientVersion());

        // On first launch nothing may start until the prompt is answered.
        assertNull(launchSplash());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper must run before the preference and started
        // activity can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", Utile.GetSharedPreferences(app, "__QuickSDK_ShowPrivace__", ""));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MobaGameMainActivityWithExtractor.class.getName(), main.getComponent().getClassName());

        // A later launch skips the prompt.
        ShadowAlertDialog.reset();
        Intent again = launchSplash();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MobaGameMainActivityWithExtractor.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void decliningThePrivacyPromptEndsTheProcess() {
        launchSplash();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The "" default shows the flag was never written, so the next launch would prompt again.
        assertEquals("", Utile.GetSharedPreferences(app, "__QuickSDK_ShowPrivace__", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private MobaGameMainActivityWithExtractor focusMain(Intent intent) {
        MobaGameMainActivityWithExtractor main = Robolectric.buildActivity(MobaGameMainActivityWithExtractor.class, intent)
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return main;
    }

    @Test
    public void mainRelaysTheLaunchAndItsDeepLinkToTheGameActivity() {
        String link = "sgame://open/battle?id=7";
        Intent view = new Intent(app, MobaGameMainActivityWithExtractor.class).setData(Uri.parse(link));
        MobaGameMainActivityWithExtractor main = focusMain(view);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        // The main activity stores the link in DeeplinkPlugin in its own process, and also
        // forwards it in the extra below.
        assertEquals(link, DeeplinkPlugin.GetDeepLinkUrl());
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(MobaGameUnityActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(400, game.getIntExtra("__ACTIVITY_TAG_", 0));
        assertEquals(link, game.getStringExtra("__DEEP_LINK_TAG_"));
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, game.getFlags());
        assertFalse(main.isFinishing());

        // In the game's own process the link comes from the extra.
        DeeplinkPlugin.SetDeepLinkUrl("");
        Robolectric.buildActivity(MobaGameUnityActivity.class, game).setup();
        assertEquals(link, DeeplinkPlugin.GetDeepLinkUrl());
        assertEquals("/battle?id=7", DeeplinkPlugin.GetDeepLinkURI());
    }

    @Test
    public void mainTag600EndsTheProcess() {
        Intent kill = new Intent(app, MobaGameMainActivityWithExtractor.class).putExtra("__ACTIVITY_TAG_", 600);
        MobaGameMainActivityWithExtractor main = focusMain(kill);

        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Tag 600 ends the process without relaying anything to the game activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
