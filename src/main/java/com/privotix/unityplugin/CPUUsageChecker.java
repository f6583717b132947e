/*
 * Samples CPU usage on one background thread at a fixed rate between start and stop, then reduces
 * the samples to a map of statistics as strings. start resets the shared sums, creates a fresh
 * sample list and schedules a tick that asks CPUTools for one CPURate per interval, keeping only
 * samples whose app and system rates are finite and non-negative. Ticks and stop share the sample
 * list, the running sums and the list's monitor as their lock. stop shuts the executor down,
 * computes averages, sums of squared deviations and extremes for the system rate and each core,
 * then drops the list so late ticks record nothing.
 */
package com.privotix.unityplugin;

import android.os.Build;
import android.util.Log;

import com.privotix.unityplugin.cpu.CPURate;
import com.privotix.unityplugin.cpu.CPUTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton whose state lives in instance fields; start refuses a second run while
 * one is active.
 */
public class CPUUsageChecker {

    private static final String TAG = "MLSDK-CPUUsageChecker";

    private static CPUUsageChecker mInstance = null;
    /**
     * Double check: the outer test skips the lock once the instance exists, and the inner one
     * keeps two racing first callers from each building an instance.
     */
    public static CPUUsageChecker getInstance() {
        if (mInstance == null) {
            synchronized (CPUUsageChecker.class) {
                if (mInstance == null) {
                    mInstance = new CPUUsageChecker();
                }
            }
        }
        return mInstance;
    }

    /**
     * Gates every log call in this class; while false, failures in start, ticks and stop are
     * swallowed without a trace.
     */
    private boolean mDebug = false;

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Set by start and cleared by stop or by a failed schedule; start reads it to turn away a
     * second run.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    /**
     * Stays 0 until the first scheduled tick of a run records the id of the sampling thread.
     */
    private long mCheckThreadId = 0 ;
    /**
     * Pid captured by start and reported by stop as processId.
     */
    private long mCheckProcessId = 0 ;
    private long mIntervalTimeMillis = 1000;
    /**
     * Samples of the current run; null before the first start and after each stop. Its own monitor
     * is the lock shared by ticks and stop, so each new list also brings a new lock for the new
     * run.
     */
    private List<CPURate> mCPURates = null ;
    /**
     * Running sums of the accepted app and system rates, kept in step with the list so the
     * averages in stop can divide by its size.
     */
    private float mCurrentProcessRateTotal = 0;
    private float mTotalRateTotal = 0;

    private CPUUsageChecker() {

    }

    public boolean isRunning() {
        return mIsRunning.get();
    }

    public void start(long intervalTimeMillis) {

        // A second start while running only logs, and the first run's interval stays in force.
        if(mIsRunning.get()) {
            if(mDebug) {
                Log.w(TAG, "start, threadId: " + mCheckThreadId + ", processId: " + mCheckProcessId + ", is running...");
            }
            return;
        }

        mIsRunning.set(true);

        mIntervalTimeMillis = intervalTimeMillis;
        // Zero or negative intervals fall back to one second, since scheduleAtFixedRate rejects a
        // period that is not positive.
        if(mIntervalTimeMillis <= 0) {
            mIntervalTimeMillis = 1000;
        }

        mCheckThreadId = 0;
        mCheckProcessId = android.os.Process.myPid();
        mCurrentProcessRateTotal = 0;
        mTotalRateTotal = 0;

        // One worker thread, so ticks of a run execute one after another and never concurrently.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        try {

            // After a stop the list is null, so the clear branch only serves a start whose list
            // survived an earlier failed schedule.
            if(null == mCPURates) {
                mCPURates = new ArrayList<CPURate>();
            } else {
                mCPURates.clear();
            }
            // The tick keeps this reference to lock on and to tell its own run's list from a later
            // run's list.
            final List<CPURate> rates = mCPURates;

            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    try {

                        if(mCheckThreadId == 0) {
                            mCheckThreadId = Thread.currentThread().getId();
                        }

                        float currentProcessRate = 0.0f;
                        float totalRate = 0.0f;
                        CPURate tempCPUUsageInfo = null;

                        // Android O and later use a separate CPUTools reader; both take the
                        // interval and return one CPURate, and a null return is dereferenced below
                        // and ends in the catch.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            tempCPUUsageInfo = CPUTools.getCpuRateOPlus(mIntervalTimeMillis);
                        } else {
                            tempCPUUsageInfo = CPUTools.getCpuRate(mIntervalTimeMillis);
                        }
                        // stop() sets mCPURates to null under the lock, so a tick still running
                        // after it, or after the next start(), adds nothing to either run.
                        if(null != mCPURates){
                            synchronized (rates) {
                                if(rates == mCPURates) {
                                    currentProcessRate = tempCPUUsageInfo.getApp();
                                    totalRate = tempCPUUsageInfo.getSys();

                                    // 异常数据处理
                                    if(!(currentProcessRate >= 0.0f && currentProcessRate <= Float.MAX_VALUE && totalRate >= 0.0f && totalRate <= Float.MAX_VALUE)) {
                                        // The range test rejects NaN, because every comparison
                                        // with NaN is false, and infinities, because they lie
                                        // outside 0 to Float.MAX_VALUE; a rejected sample adds
                                        // nothing to the sums or the list.
                                        return ;
                                    } else {
                                        // Sums and list grow together under the lock, so stop
                                        // never sees one updated without the other.
                                        mCurrentProcessRateTotal += currentProcessRate ;
                                        mTotalRateTotal += totalRate;
                                        mCPURates.add(tempCPUUsageInfo);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Catching everything matters here: an exception escaping a
                        // scheduleAtFixedRate task would cancel all later ticks of the run.
                        if(mDebug) {
                            Log.e(TAG, "start, Exception: " + e.toString());
                        }
                    }
                }
            }, 0, mIntervalTimeMillis, TimeUnit.MILLISECONDS);

            // Logged right after scheduling, so the thread id shown may still be 0 if the first
            // tick has not run yet.
            if(mDebug) {
                Log.d(TAG, "start, threadId: " + mCheckThreadId + ", processId: " + mCheckProcessId + ", check stoped");
            }
        } catch (Throwable e) {
            if(mDebug) {
                Log.e(TAG, "start, Exception: " + e.toString());
            }
            // Only a failure while scheduling lands here; clearing the flag lets a later start try
            // again.
            mIsRunning.set(false);
        }
    }

    public Map<String, String> stop() {

        if(null != scheduledExecutorService) {
            try {
                // shutdown prevents further ticks but neither waits for nor interrupts a tick
                // already running.
                scheduledExecutorService.shutdown();
            } catch (Throwable e) {
                if(mDebug) {
                    Log.e(TAG, "stop, Throwable 1: " + e.toString());
                }
            }
        }
        mIsRunning.set(false);
        Map<String, String> result = null;
        try {
            if(null != mCPURates) {
                synchronized (mCPURates) {
                    if(null != mCPURates) {
                        int count = mCPURates.size();
                        // With no samples the sums are 0 and 0f/0 gives NaN, so both averages are
                        // reported as the string NaN while max and min stay 0.
                        float currentProcessRateAVG = mCurrentProcessRateTotal / count;
                        float currentProcessRateVariance = 0.0f;
                        float totalRateAVG = mTotalRateTotal / count;
                        float totalRateVariance = 0.0f;
                        float totalRateMax = 0.0f;
                        float totalRateMin = 0.0f;
                        float tempData = 0.0f;
                        boolean firstSample = true;
                        boolean firstCpuSample = true;
                        CPURate tempCPUUsageInfo = null;
                        int cpuCount = 0;
                        // The core count comes from the first sample only; later samples whose
                        // core list has another size are left out of the per-core figures.
                        if(count > 0 && null != mCPURates.get(0)) {
                            if(null != mCPURates.get(0).getCpus()) {
                                cpuCount = mCPURates.get(0).getCpus().size();
                            }
                        }
                        // index 为CPU序号，item对应值：[0]=Sum，[1]=Max，[2]=Min
                        float[][] cpuInfoArray = null ;
                        if(cpuCount > 0) {
                            cpuInfoArray = new float[cpuCount][3];
                        }
                        // Each pass adds the squared deviation from the average, and the sum is
                        // reported undivided: system rates 10, 30 and 20 give average 20,
                        // totalRateVariance 100+100+0=200, max 30 and min 10.
                        for(int i = 0; i< count; i++) {
                            tempCPUUsageInfo = mCPURates.get(i);
                            if(null != tempCPUUsageInfo) {
                                tempData = tempCPUUsageInfo.getApp() - currentProcessRateAVG;
                                currentProcessRateVariance += (tempData * tempData);
                                tempData = (tempCPUUsageInfo.getSys() - totalRateAVG);
                                totalRateVariance += (tempData * tempData);
                                tempData = tempCPUUsageInfo.getSys();
                                if(tempData > totalRateMax) {
                                    totalRateMax = tempData;
                                }
                                // firstSample seeds the minimum with the first value, since the
                                // starting 0 would otherwise always win; the maximum can start at
                                // 0 because accepted rates are never negative.
                                if(firstSample || tempData < totalRateMin) {
                                    totalRateMin = tempData;
                                }
                                firstSample = false;

                                List<Float> cpus = tempCPUUsageInfo.getCpus();
                                if(null != cpus && cpus.size() == cpuCount && null != cpuInfoArray) {
                                    for(int j=0;j<cpuCount;j++) {
                                        tempData = cpus.get(j);
                                        cpuInfoArray[j][0] += tempData ;
                                        if(cpuInfoArray[j][1] < tempData) {
                                            cpuInfoArray[j][1] = tempData ;
                                        }
                                        // Each per-core maximum starts at the array default of 0,
                                        // while each per-core minimum is seeded from the first
                                        // matching sample through firstCpuSample.
                                        if(firstCpuSample || cpuInfoArray[j][2] > tempData) {
                                            cpuInfoArray[j][2] = tempData ;
                                        }
                                    }
                                    firstCpuSample = false;
                                }
                            } else {
                                if(mDebug) {
                                    Log.e(TAG, "stop, i: " + i + ", tempCPUUsageInfo is null");
                                }
                            }
                        }

                        if(mDebug){
                            String resultInfo = "stop, currentProcessRateAVG: " + currentProcessRateAVG + ", currentProcessRateVariance: " + currentProcessRateVariance + ", totalRateAVG: " + totalRateAVG + ", totalRateVariance: " + totalRateVariance + ", count: " + mCPURates.size();
                            Log.d(TAG, resultInfo);
                        }
                        try {
                            result = new HashMap<String, String>();
                            result.put("currentProcessRateAVG", String.valueOf(currentProcessRateAVG));
                            result.put("currentProcessRateVariance", String.valueOf(currentProcessRateVariance));
                            result.put("totalRateAVG", String.valueOf(totalRateAVG));
                            result.put("totalRateVariance", String.valueOf(totalRateVariance));
                            result.put("totalRateMax", String.valueOf(totalRateMax));
                            result.put("totalRateMin", String.valueOf(totalRateMin));
                            result.put("count", String.valueOf(mCPURates.size()));
                            result.put("threadId", String.valueOf(mCheckThreadId));
                            result.put("processId", String.valueOf(mCheckProcessId));
                            result.put("cpuCount", String.valueOf(cpuCount));
                            // Per-core averages divide by the count of all samples, including any
                            // skipped for a different core count: a core sum of 90 over 3 samples
                            // reports 30.
                            for(int i=0; i< cpuCount;i++) {
                                try {
                                    result.put("cpu" + i + "RateAVG", String.valueOf((cpuInfoArray[i][0]/count)));
                                    result.put("cpu" + i + "RateMax", String.valueOf(cpuInfoArray[i][1]));
                                    result.put("cpu" + i + "RateMin", String.valueOf(cpuInfoArray[i][2]));
                                } catch (Exception e) {
                                }
                            }
                        } catch (Throwable e) {
                            if(mDebug) {
                                Log.w(TAG, "stop, Throwable 2: " + e.toString());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if(mDebug) {
                Log.w(TAG, "stop, Throwable: " + e.toString());
            }
        }
        // Dropping the list under its lock is what late ticks test for; only the next start
        // creates a new list.
        if(null != mCPURates) {
            synchronized (mCPURates) {
                mCPURates.clear();
                mCPURates = null;
            }
        }
        mCurrentProcessRateTotal = 0;
        mTotalRateTotal = 0;
        // result stays null when stop finds no list, as on a repeated stop, or fails before the
        // map is built.
        return result;
    }
}
