/*
 * Samples every core's frequency on a single-thread scheduled executor and folds each reading into
 * a per-core sum, max and min. stop shuts the executor down, turns those totals into floored
 * string values keyed per core plus cpunum, and drops the singleton. The sampling task and stop
 * share the data array and lock on it. start must come before stop for any figures to exist.
 */
package com.privotix.unityplugin.cpu;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CPUFreqCollector
{
    private final static String TAG = "MLSDK-CPUFreqCollector";

    private static CPUFreqCollector instance = null;

    public static void setDebug(boolean debug) {
        // Calling this before start creates the singleton and its executor thread. The flag is
        // lost once stop discards the instance, so a later start logs nothing unless this is
        // called again.
        getInstance().debug = debug;
    }
    private boolean debug = false;

    private static CPUFreqCollector getInstance() {
        CPUFreqCollector incetance = instance;

        if(incetance != null) return incetance;

        synchronized(CPUFreqCollector.class){
            if(instance == null)
            {
                instance = new CPUFreqCollector();
            }
        }

        return instance;
    }

    private boolean running = false;
    private long mIntervalTimeMillis = 1000; // ms
    private double[][] data = null; // [cpu][i] - 0:sum, 1:max, 2:min
    private int dataSize = 0; // item count
    private int coreCount = 0;
    private ScheduledExecutorService scheduledExecutorService;

    private CPUFreqCollector() {
        scheduledExecutorService = Executors.newScheduledThreadPool(1);

        coreCount = CPUTools.getCPUCount();
        // With no cores reported, data stays null, so each sample returns at once and stop reports
        // only cpunum.
        if(coreCount <= 0) return;

        data = new double[coreCount][3];
    }

    private void _start(long intervalTimeMillis)
    {
        if(running)
        {
            if(debug) Log.w(TAG, "start, already running");
            return;
        }

        running = true;

        // A non-positive interval keeps the current one, which is 1000 ms by default.
        if(intervalTimeMillis > 0) mIntervalTimeMillis = intervalTimeMillis;

        try
        {
            // An initial delay of 0 takes the first sample immediately, and the one-thread pool
            // runs samples one at a time.
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (data == null) return;

                    try
                    {
                        synchronized (data)
                        {
                            double[] freqs = CPUTools.getAllCPUFreqs();
                            if(freqs == null) return;

                            dataSize++;

                            int len = freqs.length;
                            // A core beyond either the stored count or the returned array's length
                            // is skipped for this sample, while dataSize still counts the sample.
                            for(int i = 0; i < coreCount && i < len; i++)
                            {
                                double freq = freqs[i];
                                double sumFreq = data[i][0];
                                double maxFreq = data[i][1];
                                double minFreq = data[i][2];

                                // For core 0, samples of 1200 then 1800 give a sum of 3000, a max
                                // of 1800 and a min of 1200. Max starts at 0 from array
                                // initialization.
                                data[i][0] = sumFreq + freq; // 汇总，取平均值时直接除以item数量
                                if(maxFreq < freq) { data[i][1] = freq; //max
                                }
                                // the first sample seeds the minimum
                                if(dataSize == 1 || minFreq > freq) { data[i][2] = freq; //min
                                }
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        if(debug) Log.e(TAG, "start, Exception: "+t.toString());
                    }
                }
            }, 0, mIntervalTimeMillis, TimeUnit.MILLISECONDS);
        }
        catch(Throwable t)
        {
            if(debug) Log.e(TAG, "start, Exception: "+t.toString());
        }
    }

    private Map<String, String> _stop() {
        Map<String, String> r = new HashMap<String, String>();

        if(scheduledExecutorService != null)
        {
            try
            {
                // shutdown stops later periodic runs but does not wait for one in progress.
                // Locking data below keeps the read from overlapping such a run.
                scheduledExecutorService.shutdown();
            }
            catch(Throwable t)
            {
                if(debug) Log.e(TAG, "stop, Throwable: "+t.toString());
            }
        }

        try
        {
            if(data != null)
            {
                synchronized (data)
                {
                    for (int i = 0; i < coreCount; i++) {
                        // With the sums above, 3000 / 2 gives "1500.0". If no sample ran, dataSize
                        // is 0 and the average reads "NaN".
                        double avg = data[i][0] / dataSize;
                        r.put("avgFreq_cpu" + i, String.valueOf(Math.floor(avg)));
                        r.put("maxFreq_cpu" + i, String.valueOf(Math.floor(data[i][1])));
                        r.put("minFreq_cpu" + i, String.valueOf(Math.floor(data[i][2])));
                    }
                }
            }
            r.put("cpunum", String.valueOf(coreCount));
        }
        catch(Throwable t)
        {
            if(debug) Log.e(TAG, "stop, Throwable: "+t.toString());
        }

        running = false;

        return r;
    }

    public static void start(long intervalTimeMillis) {
        getInstance()._start(intervalTimeMillis);
    }

    public static Map<String, String> stop() {
        CPUFreqCollector incetance = instance;

        // Returns null when neither start nor setDebug was ever called, or when stop already ran.
        if(incetance == null) return null;

        Map<String, String> r = incetance._stop();

        // Clearing the singleton lets the next start build a new instance with a fresh executor,
        // since this one is shut down.
        instance = null;

        return r;
    }
}
