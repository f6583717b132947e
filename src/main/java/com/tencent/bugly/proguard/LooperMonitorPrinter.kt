/*
 * Wraps a Looper's message Printer. Each line goes to the wrapped printer first. Then, if the
 * dispatch accepts this printer, the line is marked as a dispatch start or finish and passed on.
 * The check for ">>" or "<<" markers is made once, on the first accepted line, and its result
 * gates every later dispatch.
 */
package com.tencent.bugly.proguard

import android.util.Printer

class LooperMonitorPrinter(internal val delegate: Printer?, private val dispatch: LooperDispatch) :
    Printer {

    private var markerValid: Boolean = false
    private var initialized: Boolean = false

    companion object {
        private const val MARKER_DISPATCH_START = ">>"

        private const val MARKER_DISPATCH_FINISH = "<<"
    }

    override fun println(x: String) {
        // Lines are not forwarded when the delegate is this printer or another monitor printer,
        // which stops recursion through chained wrappers.
        if (delegate != null && delegate !== this && delegate !is LooperMonitorPrinter) {
            this.delegate.println(x)
        }
        if (!dispatch.accept(this)) {
            return
        }
        // Only the first accepted line sets markerValid. If that line has no marker, no later line
        // is ever dispatched.
        if (!this.initialized) {
            this.initialized =
                true
            this.markerValid = x.startsWith(MARKER_DISPATCH_START) || x.startsWith(
                MARKER_DISPATCH_FINISH
            )
            if (!this.markerValid && MonitorLog.enabled) {
                MonitorLog.logger.d("RMonitor_looper_Printer [println] Printer is inValid! x: $x")
            }
        }
        if (this.markerValid) {
            // isStart is true for ">>" lines and false for "<<" lines.
            dispatch.dispatchMessage(x.startsWith(MARKER_DISPATCH_START), x)
        }
    }

    interface LooperDispatch {

        fun accept(printer: Printer): Boolean

        fun dispatchMessage(isStart: Boolean, msg: String)
    }
}
