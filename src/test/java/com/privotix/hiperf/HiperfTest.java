/*
 * Checks the hiperf AndroidUtile helpers against Robolectric fakes and against the plugin's own
 * helpers. Battery values come from a sticky broadcast and memory from a faked
 * ActivityManager.MemoryInfo. CPU, ABI and core count are compared with com.privotix.unityplugin's
 * answers.
 */
package com.privotix.hiperf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.privotix.unityplugin.MobaGameUnityActivity;
import com.privotix.unityplugin.cpu.CPUTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B11: the hiperf helpers answer like the plugin's own. */
@RunWith(RobolectricTestRunner.class)
public class HiperfTest {

    @Test
    public void helpersAnswer() {
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        // No battery broadcast yet: the code's own answer.
        assertEquals(-1f, AndroidUtile.GetBatteryTemp(activity), 0f);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287).putExtra(BatteryManager.EXTRA_LEVEL, 64));
        // 287 tenths of a degree is 28.7; the tolerance covers float rounding.
        assertEquals(28.7f, AndroidUtile.GetDeviceTemperature(activity), 0.001f);
        assertEquals(64, AndroidUtile.GetBatteryLevel(activity));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1024L << 20 is 1024 MiB in bytes. The helpers answer in MiB, so 1024 and 3072 come back.
        memory.availMem = 1024L << 20;
        memory.totalMem = 3072L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1024, AndroidUtile.GetFreeMemory(activity));
        assertEquals(3072, AndroidUtile.GetTotalMemory(activity));

        assertEquals(com.privotix.unityplugin.AndroidUtile.GetCPU(), AndroidUtile.GetCPU(activity));
        assertEquals(com.privotix.unityplugin.AndroidUtile.GetABI(), AndroidUtile.GetABI(activity));
        assertEquals(CPUTools.getCPUCount(), AndroidUtile.getNumberOfCPUCores());
        assertEquals(35, AndroidUtile.getAndroidVersionCode());
    }
}
