/*
 * Accumulates one metric across samples as start, last, peak, running total and count, optionally
 * with every raw value, and finish turns them into JSON with the mean.
 */
package com.mt.energyprofiler.core

import org.json.JSONObject

data class Data(
        val start: Double,
        var stop: Double,
        var peak: Double,
        var avg: Double,
        var total: Double
) {

    var sampleCount: Int = 0

    var array: MutableList<Double>? = null

    fun count() {
        sampleCount++
    }

    fun put2Array(value: Double) {
        if (array == null) {
            array = mutableListOf()
        }
        array!!.add(value)
    }

    /**
     * Leaves sampleCount alone, so callers pair it with count for avg to stay right.
     */
    fun updateData(value: Double) {
        stop = value
        if (value > peak) peak = value
        total += value
    }

    fun finish(): JSONObject {
        // Example: total 30 over 3 samples gives avg 10. With no samples, avg is 0.
        avg = if (sampleCount != 0) total / sampleCount else 0.0
        val json = JSONObject()
        json.put("start", start)
        json.put("stop", stop)
        json.put("peak", peak)
        json.put("avg", avg)
        // total and sampleCount are not written out; array only when nonempty.
        if (array != null && array!!.size > 0) {
            json.put("array", array)
        }
        return json
    }
}
