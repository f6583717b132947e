/*
 * Keeps the refresh rate of the default display in a process-wide singleton. The init block runs
 * on first access. It registers a listener that rewrites the value whenever the default display
 * changes, then reads a starting value: from the current activity's display on API 30 and up,
 * otherwise from the first display DisplayManager lists. supportMultipleRefreshRate is a separate
 * query that reports whether the activity's display lists any supported modes, and it turns any
 * thrown error into false.
 */
package com.bytedance.ttgame.perfsight.status

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import com.mt.energyprofiler.core.ContextProvider
import com.mt.energyprofiler.core.Logger

object Display {
    /**
     * Stays 0f when there is no context, activity or display to read from, so readers should treat
     * 0 as unknown.
     */
    var refreshRate:Float = 0f

    var displayManager:DisplayManager? = null

    init {
        val context = ContextProvider.get()
        displayManager = context?.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
        // A null handler runs the callbacks on the looper of the thread that first touches this
        // object. Only changes on the default display overwrite refreshRate.
        displayManager?.registerDisplayListener(object : DisplayManager.DisplayListener {
            override fun onDisplayChanged(displayId: Int) {
                if (displayId != android.view.Display.DEFAULT_DISPLAY) return
                val display = displayManager?.getDisplay(displayId)
                refreshRate = display?.refreshRate ?: 0f
            }

            override fun onDisplayAdded(displayId: Int) {

            }

            override fun onDisplayRemoved(displayId: Int) {

            }
        }, null)
        // The listener is already registered at this point, so a change event can arrive before
        // this starting value is assigned and then be overwritten by it.
        refreshRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = ContextProvider.activity()?.display
            display?.refreshRate ?: 0f
        } else {
            val display = displayManager?.displays?.get(0)
            display?.refreshRate ?: 0f
        }
        Logger.d("Display", "refresh rate $refreshRate")
    }

    /**
     * Any non-empty supportedModes array counts as support, so a display with a single mode still
     * returns true.
     */
    fun supportMultipleRefreshRate(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                (ContextProvider.activity()?.display?.supportedModes?.size ?: 0) > 0
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (ContextProvider.activity()?.windowManager?.defaultDisplay?.supportedModes?.size ?: 0) > 0
            } else {
                false
            }
        } catch (e: Throwable) {
            false
        }
    }
}
