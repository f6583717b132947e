/*
 * Each check asks the PowerManager system service or the Build fields at the moment of the call,
 * and nothing is cached.
 */
package com.mt.energyprofiler

import android.content.Context
import android.os.Build
import android.os.PowerManager

/**
 * Power-mode and vendor checks for BatteryAgent. A null context reads as false.
 */
object Utils {

    fun isDeviceOnDozeMode(context: Context?): Boolean {
        // isDeviceIdleMode exists only from API 23, and the && stops the call on older releases,
        // which always get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getPowerManager(context)?.isDeviceIdleMode == true
    }

    fun isDeviceOnPowerSave(context: Context?): Boolean {
        return getPowerManager(context)?.isPowerSaveMode == true
    }

    fun isSihi(): Boolean = isVendor("sihi")

    fun isSamsung(): Boolean = isVendor("samsung")

    fun isOppo(): Boolean = isVendor("oppo")

    private fun getPowerManager(context: Context?): PowerManager? {
        return context?.getSystemService(Context.POWER_SERVICE) as PowerManager?
    }

    private fun isVendor(name: String): Boolean {
        // The match is case-insensitive against either field, so a device whose BRAND is OPPO
        // passes isOppo even when MANUFACTURER differs.
        return Build.MANUFACTURER.equals(name, true) || Build.BRAND.equals(name, true)
    }
}
