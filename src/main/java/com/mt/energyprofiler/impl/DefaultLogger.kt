/*
 * Sends debug, error, warning and verbose messages to Android's Log under one fixed tag, so all
 * output from this logger can be filtered by that tag.
 */
package com.mt.energyprofiler.impl

import android.util.Log

import com.mt.energyprofiler.adapter.ILogger

class DefaultLogger : ILogger {
    override fun d(content: String) {
        Log.d("EnergyProfiler", content)
    }

    override fun e(content: String) {
        Log.e("EnergyProfiler", content)
    }

    override fun w(content: String) {
        Log.w("EnergyProfiler", content)
    }

    override fun v(content: String) {
        Log.v("EnergyProfiler", content)
    }
}
