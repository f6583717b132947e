/*
 * Checks AndroidUtile's battery readers against sticky ACTION_BATTERY_CHANGED broadcasts. It also
 * checks the receiver that sends each change to Unity as JSON, addressed by listener name. setUp
 * clears BatteryInfoReceiver's static instance so each test registers it afresh. The second test
 * destroys an activity, removes what it left registered, and checks that a listener added from a
 * new activity still hears changes.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** B4: battery facts, and the JSON that Unity gets on each battery change. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    private static Intent battery(int level, int status) {
        // A scale of 100 makes level a percentage directly. Temperature 315 tenths is 31.5 °C, and
        // voltage is in millivolts.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
    }

    @Before
    public void setUp() {
        // One receiver per process: each test's application starts without it.
        ReflectionHelpers.setStaticField(BatteryInfoReceiver.class, "mBatteryInfoReceiver", null);
    }

    @Test
    public void batteryIsReadAndChangesGoToUnity() throws Exception {
        // messages is static; clearing it ensures the last message read below is one this test
        // caused.
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        // Sent before the getters run; as a sticky broadcast it stays available to them.
        activity.sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(80, AndroidUtile.GetBatteryLevel(activity));
        assertEquals(31.5f, AndroidUtile.GetBatteryTemp(activity), 0.001f);
        assertTrue(AndroidUtile.GetBatteryChargingState(activity));
        assertEquals("Charging", AndroidUtile.GetBatteryState(activity));

        // A listener without a name is not registered.
        AndroidUtile.OnRegiesterBatteryInfoReceiver(activity, "");
        // The listener name becomes the Unity object the message goes to, as last[0] shows.
        AndroidUtile.OnRegiesterBatteryInfoReceiver(activity, "Battery");
        activity.sendStickyBroadcast(battery(79, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Idling the main looper runs the receiver before messages is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("Battery", last[0]);
        assertEquals("OnReceiveBatteryInfo", last[1]);
        JSONObject json = new JSONObject(last[2]);
        // Values are JSON strings, so level is compared as "79" and temperature as "31.5".
        assertEquals("79", json.getString("level"));
        assertEquals("31.5", json.getString("temperature"));

        AndroidUtile.UnRegisterBatteryInfoReceiver(activity, "Battery");
        int sent = UnityPlayer.messages.size();
        activity.sendStickyBroadcast(battery(78, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // After the only listener is removed, a further change sends nothing, yet the getters
        // still read the latest sticky value: not charging.
        assertEquals(sent, UnityPlayer.messages.size());
        assertFalse(AndroidUtile.GetBatteryChargingState(activity));
    }

    // Android drops what a destroyed activity left registered; a listener added from the next
    // activity must still hear each change.
    @Test
    public void changesStillReachUnityAfterTheActivityIsRecreated() {
        ActivityController<MobaGameUnityActivity> first = Robolectric.buildActivity(MobaGameUnityActivity.class).setup();
        AndroidUtile.OnRegiesterBatteryInfoReceiver(first.get(), "Old");
        AndroidUtile.UnRegisterBatteryInfoReceiver(first.get(), "Old");
        first.pause().stop().destroy();
        // Matching on w.context picks only receivers registered through the first activity,
        // leaving any other registrations in place.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.context == first.get().getBaseContext()) {
                first.get().unregisterReceiver(w.broadcastReceiver);
            }
        }
        Activity second = Robolectric.setupActivity(MobaGameUnityActivity.class);
        AndroidUtile.OnRegiesterBatteryInfoReceiver(second, "New");
        // Cleared after registering, so only the broadcast below can add a message.
        UnityPlayer.messages.clear();
        second.sendStickyBroadcast(battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        AndroidUtile.UnRegisterBatteryInfoReceiver(second, "New");
        // A receiver left over from the first activity would add a second message; one lost with
        // that activity would leave none.
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("New", UnityPlayer.messages.get(0)[0]);
    }
}
