/*
 * Runs one IAgent on a fixed-rate schedule, folding each sample taken before stop into per-key
 * Data statistics in buffer and passing the raw map to an optional plugin. start schedules
 * sampling and then notifies agent and plugin, so the plugin must be set before start to see
 * onStart. stop ends sampling once and returns the accumulated map.
 */
package com.mt.energyprofiler.core

import com.mt.energyprofiler.adapter.IAgent
import com.mt.energyprofiler.adapter.IAgentPlugin
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class AgentDelegate(private val agent: IAgent, val interval: Int = 1000, val type: Int = 0, private val detail: Int = 0) {

    private val TAG = "AgentWrapper"
    /**
     * Stays null when MessageLoop.scheduler is null; then no sampling runs, though start still
     * notifies agent and plugin.
     */
    private var task: ScheduledFuture<*>? = null
    private val buffer = HashMap<String, Data>()
    /**
     * Set once by the first stop and never reset here.
     */
    private val STOPPED = AtomicBoolean(false)
    var plugin: IAgentPlugin? = null

    fun getName(): String {
        return agent.getName()
    }

    fun start() {
        val runnable = Runnable {
            try {
                // A null sample ends this delegate through stop with a cost of 0.
                val data = GlobalAgentData.getOnceData(agent, interval)
                if (data == null) {
                    Logger.w("sample data null and will stop agent = ${getName()}")
                    stop(0)
                    return@Runnable
                }

                // Samples racing a stop are not buffered, but still reach the plugin below. The lock
                // lets stop wait for a sample being buffered, so the map it returns no longer changes.
                synchronized(buffer) { if (!STOPPED.get()) {
                    val keys = data.keys
                    for (key in keys) {
                        val stats = buffer[key]
                        // The first value for a key seeds start, stop, peak, avg and total with it
                        // and a count of 1; samples 2 then 4 give total 6, count 2, peak 4.
                        if (stats == null) {
                            val cur = data[key]
                            if (cur != null) {
                                val newStats = Data(cur, cur, cur, cur, cur)
                                // detail 1 keeps every sample
                                if (detail == 1) {
                                    newStats.put2Array(cur)
                                }
                                buffer[key] = newStats
                                newStats.count()
                            }
                            continue
                        }

                        val cur = data[key]
                        if (cur != null) {
                            if (detail == 1) {
                                stats.put2Array(cur)
                            }

                            stats.updateData(cur)

                            stats.count()
                        }
                    }
                } }

                plugin?.onSampleData(data)

            } catch (e: Throwable) {
                // Catching here keeps the fixed-rate task alive, since an exception escaping a
                // scheduled runnable cancels its later runs.
                Logger.e(TAG, "sample data failed $e")
            }

        }

        task = MessageLoop.scheduler?.scheduleAtFixedRate(runnable, 0, interval.toLong(), TimeUnit.MILLISECONDS)

        agent.onStart()

        plugin?.onStart()
    }

    fun stop(cost: Long): Map<String, Data> {
        // The compare-and-set under the lock lets only the first call cancel and notify; later
        // calls just return the buffer.
        if (synchronized(buffer) { STOPPED.compareAndSet(false, true) }) {
            task?.cancel(true)

            agent.onStop(cost)

            plugin?.onStop()
        }
        return buffer
    }

    fun beforeUpload(): JSONObject {
        return agent.getDataBeforeEnd()
    }
}
