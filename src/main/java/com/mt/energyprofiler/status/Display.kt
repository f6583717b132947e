/*
 * Keeps the refresh rate of the default display in a singleton that sets itself up on first
 * access. It reads the rate once, then registers a listener that updates it whenever that display
 * changes. It also reports whether the current activity's display lists any display modes. Both
 * parts depend on the context and activity from ContextProvider, so without them the rate stays 0
 * and the check returns false.
 */
package com.mt.energyprofiler.status

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build

import com.mt.energyprofiler.core.ContextProvider
import com.mt.energyprofiler.core.Logger

@SuppressLint("ObsoleteSdkInt")
object Display {

    var displayManager: DisplayManager?
    var refreshRate = 0f

    init {
        val context = ContextProvider.get()
        // With no context, displayManager stays null and no listener is registered, so refreshRate
        // is never updated later.
        displayManager = context?.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
        displayManager?.registerDisplayListener(object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {

            }

            override fun onDisplayRemoved(displayId: Int) {}
            override fun onDisplayChanged(displayId: Int) {
                // Only the default display's change overwrites the value, and it becomes 0 when that
                // display is gone.
                if (displayId != android.view.Display.DEFAULT_DISPLAY) return
                refreshRate = displayManager?.getDisplay(displayId)?.refreshRate ?: 0f
            }

        }, null)
        // From Android R on, the rate comes from the activity's display. Before R, it comes from
        // the first entry in the display list. Either way it is 0 when that source is missing.
        refreshRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContextProvider.activity()?.display?.refreshRate ?: 0f
        } else {
            displayManager?.displays?.get(0)?.refreshRate ?: 0f
        }
        Logger.d("Display", "refresh rate ${refreshRate}")
    }

    /**
     * Returns true only when at least one supported mode is listed. It returns false below Android
     * M, when there is no activity, or when anything throws.
     */
    fun supportMultipleRefreshRate(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                (ContextProvider.activity()?.display?.supportedModes?.size ?: 0) > 0
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (ContextProvider.activity()?.windowManager?.defaultDisplay?.supportedModes?.size
                    ?: 0) > 0
            } else {
                false
            }
        } catch (e: Throwable) {
            false
        }
    }

}
