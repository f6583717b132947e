/*
 * Holds one running scene: its start time, its agent delegates and its tags. start stamps the
 * uptime and starts the agents; end stops them with the elapsed time, gathers per-agent results
 * plus cost, name, sample and tags into one JSON object, and posts it as UPLOAD to the singleton
 * loop.
 */
package com.mt.energyprofiler.core

import android.os.SystemClock

import org.json.JSONObject

class Scene(
    val name: String = "",
    private val sample: String//当前场景对应的sample，上传使用
) {
    var agents = arrayListOf<AgentDelegate>()
    private var tags: JSONObject? = null
    /**
     * Uptime in ms set by start(); calling end() before start() measures from 0.
     */
    private var start = 0L

    fun start() {
        start = SystemClock.uptimeMillis()
        agents.forEach {
            it.start()
        }
    }

    fun end() {
        val result = JSONObject()
        val cost = SystemClock.uptimeMillis() - start
        // Each agent's result holds its interval, each measured entry's finished value keyed by
        // name, and any extra map from beforeUpload; the result is stored under the agent's name.
        agents.forEach {
            val agentResult = JSONObject().apply {
                put("interval", it.interval)
                it.stop(cost).forEach { (name, energy) ->
                    put(name, energy.finish())
                }
                it.beforeUpload()?.let { m ->
                    merge(m)
                }
            }
            result.put(it.getName(), agentResult)
        }


        result.apply {
            put("cost", cost)
            put("scene", name)
            put("sample", sample)
            // Null tags leave params absent, and handleUpload then creates it when adding monitor
            // params.
            put("params", tags)
        }


        PerfSightImpl.instance.loop?.handler?.obtainMessage()?.run {
            what = Event.UPLOAD
            obj = result
            sendToTarget()
        }
    }

    fun putTag(k: String, v: String) {
        if (tags == null) tags = JSONObject()
        tags?.put(k, v)
    }

    /**
     * An empty object leaves tags null; merged keys overwrite earlier ones.
     */
    fun putTag(json: JSONObject) {
        if (json.length() > 0) {
            if (tags == null) tags = JSONObject()
            tags?.merge(json)
        }
    }
}
