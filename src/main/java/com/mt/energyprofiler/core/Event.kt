/*
 * Integer codes for profiler events from INIT to QUIT, with the annotation kept only in source.
 */
package com.mt.energyprofiler.core

@Retention(AnnotationRetention.SOURCE)
annotation class Event {

    companion object {
        const val INIT = 0
        const val START = 1
        const val STOP = 2
        const val UPLOAD = 3
        const val UPDATE_HEADER = 4
        const val QUIT  = 100
    }
}
