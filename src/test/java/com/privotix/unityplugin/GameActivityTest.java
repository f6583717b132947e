/*
 * Tests MobaGameUnityActivity and the exit and restart calls Unity makes through AndroidUtile. The
 * recording Sdk, UnityPlayer and Bugly classes keep their calls in static lists, which setUp
 * clears; it also trims the activity's static listener list so that only the current Application's
 * listener is left. Exit and restart work by starting activities that carry an int
 * "__ACTIVITY_TAG_" extra: 400 for a normal start, 6000 and 600 to end the game and main
 * activities, 3000 for main when a separate game process is running, and 0 for the restart
 * activity. startedTags drains the started-activity queue into a map from class name to tag.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import com.privotix.unityplugin.crash.BuglySDK;
import com.quicksdk.Sdk;
import com.tencent.bugly.library.Bugly;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

// A3 the game activity, A4 exit and restart from Unity.
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Sdk.getInstance().calls.clear();
        // Each test makes a new Application, whose onCreate adds its listener to the static list;
        // one process keeps only the one its own Application added.
        List<?> listeners = ReflectionHelpers.getStaticField(MobaGameUnityActivity.class, "mGameActivityEventListeners");
        // Entries are removed from the front until only the newest one, added by this test's
        // Application, remains; the exact call list asserted later depends on that.
        while (listeners.size() > 1) {
            listeners.remove(0);
        }
        UnityPlayer.messages.clear();
    }

    private Intent tagged(Class<?> clazz, int tag) {
        // The tests that read the tag use -2 as their default, so a missing extra never looks like
        // a real tag such as 0.
        return new Intent(app, clazz).putExtra("__ACTIVITY_TAG_", tag);
    }

    @Test
    public void hostsUnityAndHandsEveryCallbackToTheListeners() {
        ActivityController<MobaGameUnityActivity> controller =
                Robolectric.buildActivity(MobaGameUnityActivity.class, tagged(MobaGameUnityActivity.class, 400)).setup();
        MobaGameUnityActivity game = controller.get();

        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(game, UnityPlayer.currentActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

        // Every lifecycle step must reach the listeners once and in order; onNewIntent is recorded
        // with the new intent's action.
        controller.pause().stop().restart().resume().newIntent(new Intent("again")).pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate:MobaGameUnityActivity", "onStart:MobaGameUnityActivity",
                "onResume:MobaGameUnityActivity", "onPause:MobaGameUnityActivity", "onStop:MobaGameUnityActivity",
                "onRestart:MobaGameUnityActivity", "onStart:MobaGameUnityActivity", "onResume:MobaGameUnityActivity",
                "onNewIntent:again", "onPause:MobaGameUnityActivity", "onStop:MobaGameUnityActivity",
                "onDestroy:MobaGameUnityActivity"), Sdk.getInstance().calls);

        // Permission results reach PermissionManager, which tells Unity.
        game.onRequestPermissionsResult(10001, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The last message is taken because starting the activity may already have sent others.
        String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("PermissionManagerPlugin", sent[0]);
        assertEquals("RequestSuccess", sent[1]);
    }

    @Test
    public void theGameProcessStartsItsOwnCrashReportingAndAppInfo() {
        // A fresh game process: Bugly not started, no app UUID read.
        ReflectionHelpers.setStaticField(BuglySDK.class, "mainHandler", null);
        ReflectionHelpers.setStaticField(AppInfo.class, "mAppUUID", "");
        Bugly.builder = null;
        Bugly.calls.clear();

        runningGame();
        // Each game activity started in this state counts one launch, 1 and then 2.
        assertEquals(1, AppInfo.getInstallLaunchCount());
        assertFalse(AppInfo.getAppUUID(null).isEmpty());
        runningGame();
        assertEquals(2, AppInfo.getInstallLaunchCount());

        // Running what was posted to the main looper lets Bugly's start be recorded before the tag
        // and crash calls, so "init" comes first in the list.
        shadowOf(Looper.getMainLooper()).idle();
        BuglySDK.AddTags("ranked");
        BuglySDK.TestCrash_ANR();
        assertEquals(Arrays.asList("init:YOUR_BUGLY_APP_ID", "setCaseLabels:ranked", "testCrash:102"), Bugly.calls);
    }

    @Test
    public void tag6000EndsTheGameBeforeTheEngineStarts() {
        // Only create runs: tag 6000 ends the activity and kills the process before the listeners
        // hear of onCreate.
        MobaGameUnityActivity game = Robolectric.buildActivity(MobaGameUnityActivity.class,
                tagged(MobaGameUnityActivity.class, 6000)).create().get();

        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(Sdk.getInstance().calls.contains("onCreate:MobaGameUnityActivity"));
    }

    private MobaGameUnityActivity runningGame() {
        return Robolectric.buildActivity(MobaGameUnityActivity.class, tagged(MobaGameUnityActivity.class, 400)).setup().get();
    }

    // The tag each activity was sent, by class name.
    private Map<String, Integer> startedTags() {
        Map<String, Integer> tags = new HashMap<String, Integer>();
        Intent intent;
        // The queue is read until getNextStartedActivity returns null; if a class were started
        // twice, the map would keep its last tag.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            tags.put(intent.getComponent().getClassName(), intent.getIntExtra("__ACTIVITY_TAG_", -2));
        }
        return tags;
    }

    @Test
    public void exitGameTellsBothActivitiesToEnd() {
        AndroidUtile.ExitGame(runningGame());
        // The main looper's clock is moved 200 ms ahead so work posted with a delay up to that
        // long runs before the started activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Map<String, Integer> tags = startedTags();
        assertEquals(Integer.valueOf(600), tags.get(MobaGameMainActivityWithExtractor.class.getName()));
        assertEquals(Integer.valueOf(6000), tags.get(MobaGameUnityActivity.class.getName()));
    }

    @Test
    public void restartInOneProcessGoesThroughTheRestartActivity() throws Exception {
        MobaGameUnityActivity game = runningGame();
        AndroidUtile.ReStart(game, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MobaGameRestartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(0, restart.getIntExtra("__ACTIVITY_TAG_", -2));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the record means the later kill assert can only pass if the restart activity
        // killed the process itself.
        ShadowProcess.clearKilledProcesses();
        MobaGameRestartActivity restarter = Robolectric.buildActivity(MobaGameRestartActivity.class, restart).setup().get();
        // A real sleep is needed because the Timer runs outside the main looper; the idle after it
        // runs whatever the Timer posted back.
        Thread.sleep(700); // its Timer fires after 500 ms on a thread of its own
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonMap(MobaGameMainActivityWithExtractor.class.getName(), 400), startedTags());
        assertTrue(restarter.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartWithAGameProcessRestartsBothActivities() {
        ActivityManager.RunningAppProcessInfo gameProcess = new ActivityManager.RunningAppProcessInfo();
        // A running process with this name changes what ReStart does: it tags both activities and
        // leaves its own process alive, as the asserts below show.
        gameProcess.processName = "com.mobile.sgame:UnityKillsMe";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(gameProcess));

        MobaGameUnityActivity game = runningGame();
        AndroidUtile.ReStart(game, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Map<String, Integer> tags = startedTags();
        assertEquals(Integer.valueOf(3000), tags.get(MobaGameMainActivityWithExtractor.class.getName()));
        assertEquals(Integer.valueOf(6000), tags.get(MobaGameUnityActivity.class.getName()));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
