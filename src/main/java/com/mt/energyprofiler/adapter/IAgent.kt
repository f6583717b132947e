/*
 * Contract for a source that is started, sampled each interval into named numbers, stopped with a
 * cost and asked for closing JSON.
 */
package com.mt.energyprofiler.adapter

import android.util.ArrayMap
import org.json.JSONObject

interface IAgent {

    fun getName(): String

    fun onStart()

    fun onStop(cost: Long)

    fun sampleData(interval: Int): ArrayMap<String, Double>?

    fun getCacheData(cache: ArrayMap<String, Double>)

    fun getDataBeforeEnd(): JSONObject
}
