/*
 * Checks AndroidUtile's memory, CPU and package size reports against values set in Robolectric's
 * shadows, and CPUTools' reading of /proc/stat. Memory is given in bytes and reported in
 * megabytes. CPU frequency and usage are collected on schedules that the test lets run before
 * stopping them and parsing their JSON summaries. Package size reaches Unity as a message sent
 * asynchronously, so the test waits for it with UnityMessages.await.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.privotix.unityplugin.cpu.CPUTools;
import com.privotix.unityplugin.cpu.Stat;
import com.privotix.unityplugin.cpu.SysStat;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/** B3: memory, CPU and package statistics. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void memoryCpuAndPackageSizeAreReported() throws Exception {
        // messages is static, and the final count check needs it empty before the activity starts.
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1536L << 20;
        memory.totalMem = 4096L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 1536L << 20 is 1610612736 bytes; dividing by 1 << 20 gives the 1536 megabytes reported.
        assertEquals(1536, AndroidUtile.GetFreeMemory(activity));
        // The total is cached once read: forget what earlier tests read.
        ReflectionHelpers.setStaticField(AndroidUtile.class, "mTotalMemory", 0L);
        assertEquals(4096, AndroidUtile.GetTotalMemory(activity));
        // One frequency per core is returned.
        assertEquals(CPUTools.getCPUCount(), AndroidUtile.GetCpusAllCoreFreq().length);

        // The collectors start with periods of 50 and 100, and the sleep gives them time to take
        // samples before each Stop call returns its JSON.
        AndroidUtile.StartCollectCPUFreqScheduled(50);
        AndroidUtile.StartCollectCPUUsage(100);
        Thread.sleep(400);
        JSONObject freqs = new JSONObject(AndroidUtile.StopCollectCPUFreqScheduled());
        assertEquals(String.valueOf(CPUTools.getCPUCount()), freqs.getString("cpunum"));
        JSONObject usage = new JSONObject(AndroidUtile.StopCollectCPUUsage());
        // At least one usage sample was taken, and the average total rate is a percentage from 0
        // to 100.
        assertTrue(Integer.parseInt(usage.getString("count")) > 0);
        float total = Float.parseFloat(usage.getString("totalRateAVG"));
        assertTrue(total >= 0 && total <= 100);

        // StorageStats has no public constructor, so it is built by reflection and filled with 30,
        // 20 and 10 MB of code, data and cache.
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "codeBytes", 30L << 20);
        ReflectionHelpers.setField(stats, "dataBytes", 20L << 20);
        ReflectionHelpers.setField(stats, "cacheBytes", 10L << 20);
        // A mounted primary volume whose UUID, together with the package and user, keys the stats
        // entry added next.
        StorageVolume volume = new StorageVolumeBuilder("primary", Environment.getDataDirectory(), "internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build();
        shadowOf((StorageManager) activity.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(volume);
        shadowOf((StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE)).addStorageStats(
                UUID.fromString(volume.getUuid()), activity.getPackageName(), Process.myUserHandle(), stats);
        // Another package's size is not told.
        AndroidUtile.GetPackageTotalSize(activity, "com.other.game", "Pkg");
        AndroidUtile.GetPackageTotalSize(activity, activity.getPackageName(), "Pkg");
        // Cache, data and code come first in MB, 10|20|30, followed by three zeros.
        assertEquals("10|20|30|0|0|0", UnityMessages.await("OnReceivePkgSize", 5000)[2]);
        // Only one message in total: the request for the other package sent nothing.
        assertEquals(1, UnityPlayer.messages.size());
    }

    // /proc/stat's total line has two spaces after "cpu", the per-core lines one: each core's
    // fields must be read at the same places as the total's, which is their sum.
    @Test
    public void perCoreTimesAddUpToTheTotal() {
        // getSysCpuTime is private, so it is called by reflection; it gives the total line and
        // each per-core line.
        SysStat stat = ReflectionHelpers.callStaticMethod(CPUTools.class, "getSysCpuTime");
        long user = 0;
        long idle = 0;
        for (Stat core : stat.getCpuNs()) {
            user += core.usertime;
            idle += core.idletime;
        }
        // The summed cores may differ from the total by up to a fiftieth of it, 2 percent.
        assertEquals(stat.getCpu().usertime, user, stat.getCpu().usertime / 50f);
        assertEquals(stat.getCpu().idletime, idle, stat.getCpu().idletime / 50f);
    }
}
