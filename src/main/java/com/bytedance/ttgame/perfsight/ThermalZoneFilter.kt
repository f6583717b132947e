/*
 * A listFiles filter by name prefix alone: thermal_zone0 passes, cooling_device0 does not.
 */
package com.bytedance.ttgame.perfsight

import java.io.File
import java.io.FileFilter

/**
 * Accepts the thermal_zone entries of /sys/class/thermal.
 */
class ThermalZoneFilter : FileFilter {

    override fun accept(file: File): Boolean {
        return file.name.startsWith("thermal_zone")
    }
}
