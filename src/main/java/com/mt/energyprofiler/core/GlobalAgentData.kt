/*
 * Keeps the latest sample of each agent, keyed by agent name with an uptime timestamp, and returns
 * that sample again instead of resampling while it is younger than the requested interval.
 */
package com.mt.energyprofiler.core

import android.os.SystemClock
import android.util.ArrayMap
import com.mt.energyprofiler.adapter.IAgent
import java.util.concurrent.ConcurrentHashMap

object GlobalAgentData {

    private var lastAgentData: MutableMap<String, ArrayMap<String, Double>> = ConcurrentHashMap()
    private var lastAgentSampleTimeStamp: MutableMap<String, Long> = ConcurrentHashMap()

    fun getOnceData(agent: IAgent, interval: Int): ArrayMap<String, Double>? {

        val time = SystemClock.uptimeMillis()
        // With intervalCheck off, every call samples directly and the cache is neither read nor
        // written.
        if (!ConfigStore.intervalCheck) {
            return agent.sampleData(interval)
        }
        // Reuse the cached sample while the last one is younger than the interval
        lastAgentSampleTimeStamp[agent.getName()]?.let {
            val spaceTime  = time - it
            // Example: interval 1000, last sample at 10000; at 10900 the age 900 is below 995 and
            // the cache is used, but at 11000 it is not. An interval of 5 or less gives an empty
            // range, so every call samples anew.
            if (spaceTime in 0 until (interval - 5)) {
                lastAgentData[agent.getName()]?.let {
                    agent.getCacheData(it)
                    return it
                }
            }
        } ?: let {
            return sampleFreshData(agent, time, interval)
        }

        return sampleFreshData(agent, time, interval)
    }

    private fun sampleFreshData(agent: IAgent, time: Long, sampleInterval: Int): ArrayMap<String, Double>? {
        // A null sample leaves the previous cache entry and timestamp untouched.
        val sampleData = agent.sampleData(sampleInterval) ?: return null
        lastAgentData[agent.getName()] = sampleData
        lastAgentSampleTimeStamp[agent.getName()] = time
        return sampleData
    }
}
