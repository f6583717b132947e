/*
 * Holds one shared tag string for the profiler.
 */
package com.mt.energyprofiler.core

object Constant {
    const val TAG = "EnergyProfiler"
}
