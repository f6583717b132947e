/*
 * Holds the settings the profiler runs with, assembled through a fluent Builder. Each Builder
 * setter stores one value and returns the Builder for chaining. build() rejects a blank appId or
 * deviceId. It then hands the application context of any supplied Context to ContextProvider and
 * passes the collected fields to the private constructor. Agents are gathered by name into a map
 * that is created only when the first valid agent is added.
 */
package com.mt.energyprofiler

import android.content.Context
import android.text.TextUtils
import com.mt.energyprofiler.adapter.IAgent
import com.mt.energyprofiler.adapter.IAgentPlugin
import com.mt.energyprofiler.adapter.ICache
import com.mt.energyprofiler.adapter.IConfigGet
import com.mt.energyprofiler.adapter.ILogger
import com.mt.energyprofiler.adapter.IMonitor
import com.mt.energyprofiler.core.ContextProvider
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from Builder.build() and always carry a
 * non-blank appId and deviceId.
 */
class PerfSightConfig private constructor(
    val appId: String,
    val appName: String,
    val channel: String,
    val deviceId: String,
    val logger: ILogger?,
    val mainProcess: Boolean,
    val cache: ICache?,
    val configGet: IConfigGet?,
    val agents: Map<String, Class<out IAgent>>?,
    val monitor: IMonitor?,
    val headers: JSONObject?,
    val serverRegion: Int?,
    val graphicLevel: Int?,
    val updateVersion: String,
    val isEmulator: Boolean,
    val agentPlugins: Map<String, IAgentPlugin>?
)
{
    class Builder () {

        private var appId: String = ""
        private var appName:String = ""
        private var channel: String = ""
        private var deviceId: String = ""
        private var logger: ILogger? = null
        /**
         * Defaults to true, so a Builder that never calls mainProcess() produces a main-process
         * config.
         */
        private var mainProcess = true
        private var cache: ICache? = null
        private var configGet: IConfigGet? = null
        /**
         * Stays null until a valid agent is added, so a config with no agents carries a null map
         * rather than an empty one.
         */
        private var agents: MutableMap<String, Class<out IAgent>>? = null
        private var monitor: IMonitor? = null
        private var headers: JSONObject? = null
        /**
         * Nullable but defaults to 0, and the setters accept only non-null Int, so a built config
         * holds 0 here unless it is overridden.
         */
        private var serverRegion: Int? = 0
        private var graphicLevel: Int? = 0
        private var updateVersion: String = ""
        private var isEmulator: Boolean = false
        private var agentPlugins: Map<String, IAgentPlugin>? = null
        private var context: Context? = null
        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String) = apply { this.appName = appName }
        fun channel(channel: String) = apply { this.channel = channel }
        fun deviceId(deviceId: String) = apply { this.deviceId = deviceId }
        fun logger(logger: ILogger) = apply { this.logger = logger }
        fun mainProcess(mainProcess: Boolean) = apply { this.mainProcess = mainProcess }
        fun cache(cache: ICache?) = apply { this.cache = cache }
        fun configGet(impl: IConfigGet) = apply { this.configGet = impl }
        /**
         * The call is ignored when the class is null or the name is empty. Adding the same name
         * twice keeps only the later class, so agent("battery", A) followed by agent("battery", B)
         * leaves just B.
         */
        fun agent(name: String, agent: Class<out IAgent>?) = apply {
            if (agent != null && !TextUtils.isEmpty(name)) {
                if (agents == null) {
                    agents = HashMap()
                }
                agents?.put(name, agent)
            }
        }
        fun monitor(monitor: IMonitor) = apply { this.monitor = monitor }
        fun headers(headers: JSONObject) = apply { this.headers = headers }
        fun serverRegion(serverRegion: Int) = apply { this.serverRegion = serverRegion }
        fun graphicLevel(graphicLevel: Int) = apply { this.graphicLevel = graphicLevel }
        fun updateVersion(version: String) = apply { this.updateVersion = version }
        fun isEmulator(isEmulator: Boolean) = apply { this.isEmulator = isEmulator }
        fun agentPlugins(plugins: Map<String, IAgentPlugin>?) = apply { this.agentPlugins = plugins }
        /**
         * Only the application context derived from this value is used, and only inside build().
         */
        fun context(context: Context) = apply { this.context = context }
        /**
         * The check runs first, so a missing appId or deviceId throws before ContextProvider is
         * touched. Each successful build with a context replaces the context ContextProvider
         * holds.
         */
        fun build(): PerfSightConfig {
            checkValid()
            context?.apply {
                applicationContext?.let { ContextProvider.set(it) }
            }
            return PerfSightConfig(appId, appName, channel, deviceId, logger, mainProcess, cache, configGet, agents, monitor, headers,
                serverRegion, graphicLevel, updateVersion, isEmulator, agentPlugins)
        }
        /**
         * isBlank also rejects whitespace-only values such as "  ", not just the empty default.
         */
        private fun checkValid() {
            if (appId.isBlank()) {
                throw IllegalArgumentException("Must has a appId")
            }
            if (deviceId.isBlank()) {
                throw IllegalArgumentException("Must has a deviceId")
            }
        }
    }
}
