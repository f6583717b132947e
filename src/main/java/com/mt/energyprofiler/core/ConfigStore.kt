/*
 * Loads the profiler config, requesting it on first use or when due and otherwise reading the copy
 * saved in Cache, then applies its preference flags and fills agents and scenes. Each requested
 * config is saved with its fetch time so later calls can fall back on it. update returns false
 * when no usable config exists, when min_version exceeds 1, or on any exception.
 */
package com.mt.energyprofiler.core

import android.os.SystemClock
import android.text.TextUtils
import com.mt.energyprofiler.adapter.ConfigProtocol
import org.json.JSONArray
import org.json.JSONObject

object ConfigStore {

    private const val TAG = "ConfigStore"
    private const val KEY_LAST_UPDATE_TIME = "key_config_last_update_time"
    private const val KEY_CONFIG_CONTENT = "key_config_content"

    /**
     * Per-agent settings keyed by agent name; entries from earlier updates stay, since the map is
     * never cleared.
     */
    var agents: HashMap<String, JSONObject>? = null
    var scenes: Map<String, JSONArray>? = null

    var computeValue = true
    var intervalCheck = true
    /**
     * Hours between requests; 0 makes every update request anew.
     */
    var configUpdateMinInterval: Long = 0

    fun update(): Boolean {
        val t: Long = SystemClock.uptimeMillis()
        try {
            var config: ConfigProtocol? = null

            var updateNow = false
            var lastUpdateTime = Cache.getLong(KEY_LAST_UPDATE_TIME, 0)
            // A stored time of 0 means nothing was requested yet, so the config is requested
            // first.
            if (lastUpdateTime == 0L) {
                config = request()
                updateNow = true
                Logger.d(TAG, "request config first time")
            }

            // Reached only with a stored time, since request never yields null; the saved copy is
            // used then.
            if (config == null) {
                val string = Cache.getString(KEY_CONFIG_CONTENT, "")
                if (TextUtils.isEmpty(string)) {
                    Logger.e(TAG, "can not get local config")
                    // Resetting the time makes the next update request a fresh config.
                    Cache.putLong(KEY_LAST_UPDATE_TIME, 0)
                    return false
                }
                config = ConfigProtocol(string)
                if (!config.checkValid()) {
                    Logger.e(TAG, "config str not empty but error")
                    return false
                }
                Logger.d(TAG, "load config local success")
            }

            // A config that needs a version above 1 is rejected before anything is applied or
            // saved.
            if (config.optInt("min_version") > 1) {
                return false
            }

            val preference = config.optJSONObject("preference")
            // Without a preference object the earlier flag and interval values stay.
            if (preference != null) {
                computeValue = preference.optBoolean("compute_value")
                intervalCheck = preference.optBoolean("interval_check")
                configUpdateMinInterval = preference.optLong("config_update_min_interval")
            }

            // elapsed time is compared in hours
            if (lastUpdateTime != 0L && configUpdateMinInterval > 0 && (System.currentTimeMillis() - lastUpdateTime) / (1000 * 3600) > configUpdateMinInterval) {
                // Example: interval 24 with a fetch 30 hours ago gives 30 > 24 and a new request;
                // 24.9 hours truncates to 24 and does not.
                Logger.d(TAG, "request config scheduled")
                config = request()
                updateNow = true
            }

            if (!updateNow && configUpdateMinInterval == 0L) {
                Logger.d(TAG, "request config immediately")
                config = request()
                updateNow = true
            }

            // A requested config is kept as the local fallback, with the time it was fetched.
            if (updateNow) {
                Cache.putString(KEY_CONFIG_CONTENT, config.toString())
                Cache.putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis())
            }

            val agent = config.optJSONObject("agent")
            if (agent != null) {
                if (agents == null) {
                    agents = HashMap()
                }
                val agentNames = PerfSightImpl.instance.getConfig()?.agents?.keys
                agentNames?.forEach {
                    // A configured name with no object under agent makes the cast throw, and the
                    // catch then returns false.
                    agents!![it] = agent.opt(it) as JSONObject
                }
            }

            val scene = config.optJSONObject("scene")
            // scenes is rebuilt on every update, keeping only keys whose value is an array.
            scenes = HashMap()
            if (scene != null) {
                val sceneNames = scene.keys()
                sceneNames?.forEach {
                    val arr = scene.optJSONArray(it)
                    if (arr != null) {
                        (scenes as HashMap<String, JSONArray>)[it] = arr
                    }
                }
            }

            Logger.d(TAG, "cost ${SystemClock.uptimeMillis() - t}")
            return true
        } catch (e: Throwable) {
            // Preference fields and cache writes made before the failure stay in place.
            Logger.e(TAG, "exception when update config $e")
            e.printStackTrace()
            return false
        }
    }

    private fun request(): ConfigProtocol {
        // Builds the config from a fixed JSON literal, so each call returns the same content.
        return ConfigProtocol("{\"min_version\":1,\"preference\":{\"compute_value\":True,\"interval_check\":True},\"agent\":{\"battery\":{\"interval\":1000,\"interval_min\":1000},\"network\":{\"interval\":1000,\"interval_min\":1000}},\"scene\":{\"battle\":[{\"sample\":\"*\",\"filter\":{\"os\":[\"android\"]},\"tag\":{\"open\":\"on\"},\"agent\":{\"battery\":{\"interval\":2000,\"type\":0,\"detail\":0},\"network\":{\"interval\":2000,\"type\":0,\"detail\":0}}}]}}")
    }
}
