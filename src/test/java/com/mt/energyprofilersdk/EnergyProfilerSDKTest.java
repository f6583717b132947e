/*
 * Drives EnergyProfilerSDK end to end. setUp fakes a charging battery and initializes the SDK with
 * a JSON config naming the battery agent and the Unity callback object. Each test then starts and
 * stops a scene and reads what reached Unity or what ConfigStore kept. Work runs on the profiler's
 * message loop and a scheduled pool, so the tests synchronize by posting a latch to the loop and
 * by watching the pool's queue.
 */
package com.mt.energyprofilersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.mt.energyprofiler.core.ConfigStore;
import com.mt.energyprofiler.core.MessageLoop;
import com.mt.energyprofiler.core.PerfSightImpl;
import com.privotix.unityplugin.ActivityInstanceManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBatteryManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnergyProfilerSDKTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // UnityPlayer.messages is static and collects every message sent to Unity. Clearing it
        // keeps one test's uploads out of the next.
        UnityPlayer.messages.clear();
        ActivityInstanceManager.SetupEnvironment(null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sticky, so the broadcast stays readable by later registrations: charging over USB at
        // 3850 mV.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850));
        ShadowBatteryManager battery = shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE));
        // CURRENT_NOW 300000 comes back as an average current of 300 and voltage 3850 as 3.85. The
        // expected energy, 1155, is 300 × 3.85.
        battery.setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 300000);
        battery.setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // gameObject is the Unity object every upload is sent to, checked as message[0]; agents
        // selects the battery section read below.
        EnergyProfilerSDK.Init(app, "{\"agents\":\"battery\",\"sandbox\":true,\"gameObject\":\"EnergyProfilerCallback\","
                + "\"channel\":\"android\",\"did\":\"device-1\",\"appId\":\"app-1\",\"region\":1}");
    }

    @Test
    public void battleReportsTheBatteryToUnity() throws Exception {
        EnergyProfilerSDK.Start("battle");
        // The scene start is handled on the loop. Waiting for it first keeps awaitFirstSample from
        // watching the queue before the sampler is scheduled.
        awaitLoop();
        awaitFirstSample();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Power-save mode is switched on and announced before Stop, and idling the main looper
        // runs the receiver, so the upload must report lowPower true.
        shadowOf(Looper.getMainLooper()).idle();
        EnergyProfilerSDK.Stop("battle");

        // The upload arrives asynchronously after Stop; this polls for up to 500 × 10 ms = 5 s. If
        // nothing arrives, get(0) fails with IndexOutOfBoundsException.
        for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(10);
        }
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("EnergyProfilerCallback", message[0]);
        assertEquals("OnUpload", message[1]);
        JSONObject result = new JSONObject(message[2]);
        JSONObject battery = result.getJSONObject("battery");
        assertEquals(300, battery.getJSONObject("current").getDouble("avg"), 0);
        // 3.85 is not exact in binary, hence the small tolerance, while 300 compares exactly.
        assertEquals(3.85, battery.getJSONObject("voltage").getDouble("avg"), 1e-9);
        assertEquals(1155, battery.getJSONObject("energy").getDouble("avg"), 1e-6);
        assertTrue(battery.getBoolean("isCharged"));
        assertTrue(battery.getBoolean("lowPower"));
        assertEquals("battle", result.getString("scene"));
    }

    @Test
    public void unknownSceneSendsNothing() throws Exception {
        // The requested config defines battle, not lobby, so this Start and Stop produce nothing.
        // awaitLoop afterwards makes sure anything they posted has been handled before the check.
        EnergyProfilerSDK.Start("lobby");
        EnergyProfilerSDK.Stop("lobby");
        awaitLoop();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void configUpdateKeepsTheRequestedConfig() throws Exception {
        awaitLoop();
        // ConfigStore keeps its config content and last update time in this preferences file.
        SharedPreferences prefs = app.getSharedPreferences("perfSight_config", Context.MODE_PRIVATE);
        // Nothing kept yet: the requested config is kept, with its time.
        assertTrue(ConfigStore.INSTANCE.update());
        assertTrue(prefs.getLong("key_config_last_update_time", 0) > 0);
        assertTrue(prefs.getString("key_config_content", "").contains("battle"));
        // Interval 0: the config requested again replaces the kept one, and is applied.
        prefs.edit().putString("key_config_content", "{\"min_version\":1,\"preference\":{\"compute_value\":true,"
                + "\"interval_check\":true},\"agent\":{\"battery\":{}},\"scene\":{\"lobby\":[]}}").commit();
        // The hand-written content lists only lobby. Finding battle again in both the applied
        // scenes and the stored text therefore proves it was replaced.
        assertTrue(ConfigStore.INSTANCE.update());
        assertTrue(ConfigStore.INSTANCE.getScenes().containsKey("battle"));
        assertTrue(prefs.getString("key_config_content", "").contains("battle"));
    }

    /** Waits until the profiler's loop has handled every message posted so far. */
    private static void awaitLoop() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A Handler runs messages in posting order, so when this Runnable runs, everything posted
        // before it is done. The wait is bounded at 10 s.
        PerfSightImpl.Companion.getInstance().getLoop().getHandler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The sampler is back in the pool's queue, due again one interval on, once it has run. */
    private static void awaitFirstSample() throws InterruptedException {
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) MessageLoop.Companion.getScheduler();
        // Polls up to 1000 × 10 ms. The head of a ScheduledThreadPoolExecutor queue is the task
        // due soonest, and a positive delay means the sampler has run and been rescheduled. On
        // timeout, the method returns without failing.
        for (int i = 0; i < 1000; i++) {
            Delayed next = (Delayed) pool.getQueue().peek();
            if (next != null && next.getDelay(TimeUnit.MILLISECONDS) > 0) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
