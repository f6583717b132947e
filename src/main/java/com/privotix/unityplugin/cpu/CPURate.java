/*
 * Computes CPU busy percentages from two snapshots. The constructor picks the unit by whether the
 * later all-core sample has a readDataTime. It then fills the system, app and per-core rates
 * through rate and busy. If either all-core sample is missing, everything stays zero and the list
 * stays empty.
 */
package com.privotix.unityplugin.cpu;

import java.util.ArrayList;
import java.util.List;

/**
 * CPU usage in percent between two samples: the whole system, this app and each core. Samples with
 * a readDataTime come from cpuidle (ms); the others from /proc/stat (jiffies).
 */
public class CPURate
{
    // USER_HZ is 100, so one clock tick of the app's time is 10 ms.
    private static final float MS_PER_TICK = 10f;

    private float sys;
    private float app;
    private final List<Float> cpus = new ArrayList<Float>();

    public CPURate(SysStat before, SysStat after, float appDelta)
    {
        Stat b = before.getCpu();
        Stat a = after.getCpu();
        if (b == null || a == null)
        {
            return;
        }
        List<Stat> bs = before.getCpuNs();
        List<Stat> as = after.getCpuNs();
        // Only cores present in both samples are compared, matched by list index.
        int cores = (bs != null && as != null) ? Math.min(bs.size(), as.size()) : 0;
        // cpuidle mode: idle time is summed over all cores in ms, so the wall time is scaled by
        // the core count. For example, 1000 ms on 4 cores with 2000 ms idle gives 100 -
        // 2000*100/4000 = 50%. n is at least 1, so there is always a divisor.
        if (a.readDataTime > 0)
        {
            float time = a.readDataTime - b.readDataTime;
            int n = Math.max(cores, 1);
            sys = busy(a.idletime - b.idletime, time * n);
            // appDelta arrives in ticks and is turned into ms. For example, 40 ticks over 1000 ms
            // on 4 cores gives 400*100/4000 = 10%.
            app = rate(appDelta * MS_PER_TICK, time * n);
            for (int i = 0; i < cores; i++)
            {
                cpus.add(busy(as.get(i).idletime - bs.get(i).idletime, as.get(i).readDataTime - bs.get(i).readDataTime));
            }
        }
        else
        {
            // jiffies mode: the total of all counters is the window, and the app delta is already
            // in the same ticks.
            float total = a.getTotalTime() - b.getTotalTime();
            sys = busy(a.idletime - b.idletime, total);
            app = rate(appDelta, total);
            for (int i = 0; i < cores; i++)
            {
                cpus.add(busy(as.get(i).idletime - bs.get(i).idletime, as.get(i).getTotalTime() - bs.get(i).getTotalTime()));
            }
        }
    }

    private static float rate(float part, float whole)
    {
        // A window of zero or less, such as no time passed or counters going backwards, yields 0
        // rather than dividing.
        return whole > 0 ? part * 100f / whole : 0f;
    }

    private static float busy(float idle, float whole)
    {
        // Clamped at 0, so more idle time than elapsed time reads as 0% busy and never as a
        // negative value.
        return whole > 0 ? Math.max(0f, 100f - rate(idle, whole)) : 0f;
    }

    public float getSys()
    {
        return sys;
    }

    public float getApp()
    {
        return app;
    }

    public List<Float> getCpus()
    {
        return cpus;
    }
}
