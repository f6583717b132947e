/*
 * A plain holder of raw counters. getTotalTime sums the seven /proc/stat fields, so it only means
 * something for /proc/stat samples; for a cpuidle sample it equals idletime.
 */
package com.privotix.unityplugin.cpu;

/**
 * One sample of CPU times. From /proc/stat all fields are in jiffies and readDataTime stays 0; from
 * cpuidle only idletime (ms) and readDataTime (elapsedRealtime, ms) are set.
 */
public class Stat
{
    public long usertime;
    public long nicetime;
    public long systemtime;
    public long idletime;
    public long iowaittime;
    public long irqtime;
    public long softirqtime;
    public long readDataTime;

    public long getTotalTime()
    {
        return usertime + nicetime + systemtime + idletime + iowaittime + irqtime + softirqtime;
    }
}
