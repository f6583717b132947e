/*
 * Samples CPU, GPU and battery temperatures for the profiler. onStart searches sysfs once for one
 * CPU file and one GPU file. It stores them in cpuTempFile and gpuTempFile and clears the matching
 * invalid flag. After that, each sampleData call reads those files, scales the raw numbers to
 * degrees, and adds the battery reading from the sticky battery broadcast. The invalid flags start
 * true, gate every read, and are reported by getDataBeforeEnd, so a sensor that was never found
 * gives -1.0 in every sample.
 */
package com.bytedance.ttgame.perfsight

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import android.util.ArrayMap
import com.mt.energyprofiler.adapter.IAgent
import com.mt.energyprofiler.core.ContextProvider
import com.mt.energyprofiler.core.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import org.json.JSONObject

class TemperatureAgent : IAgent {

    override fun getName(): String {
        return "temperature"
    }

    private val TAG = "TemperatureAgent"

    /**
     * Set only by findTemperatureFile, together with cpuDataInvalid = false. getCpuTemperature
     * reads it only while that flag is false.
     */
    private var cpuTempFile: File? = null
    /**
     * Stays true until a CPU sensor gives a positive scaled reading. onStart sets it back to true
     * if the chosen file is missing.
     */
    private var cpuDataInvalid = true
    /**
     * Thermal-zone type strings accepted as CPU sensors. A type must equal one of them exactly;
     * substrings do not match.
     */
    private val cpuTypes = listOf("cpu0-gold-usr", "cpu-thermal", "cpu0-thermal", "cpu-0-0-usr", "cpuss-0-usr")

    private var gpuTempFile : File? = null
    private var gpuDataInvalid = true
    /**
     * GPU counterpart of cpuTypes, matched the same way.
     */
    private val gpuTypes = listOf("gpu0-usr", "gpu-thermal", "gpu", "gpu-usr", "gpuss-0-usr")

    /**
     * Counts sensors found during the thermal-zone scan. Reaching 2 means both CPU and GPU are
     * set, and the scan ends early.
     */
    private var find = 0

    /**
     * Fallback CPU files, tried in order only when the thermal-zone scan found no CPU sensor. The
     * first readable file with a positive scaled value is chosen.
     */
    private val cpuOtherPaths = listOf("/sys/kernel/debug/tegra_thermal/temp_tj",
        "/sys/devices/platform/s5p-tmu/curr_temp",
        "/sys/devices/platform/s5p-tmu/temperature",
        "/sys/devices/platform/coretemp.0/temp2_input",
        "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
        "/sys/devices/virtual/thermal/thermal_zone7/temp",
        "/sys/devices/virtual/thermal/thermal_zone1/temp",
        "/sys/devices/virtual/thermal/thermal_zone0/temp",
        "/sys/devices/virtual/hwmon/hwmon2/temp1_input",
        "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
        "/sys/devices/system/cpu/cpufreq/cput_attributes/cur_temp",
        "/sys/devices/w1 bus master/w1_master_attempts",
        "/sys/class/hwmon/hwmonX/temp1_input",
        "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
        "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
        "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
        "/sys/devices/platform/tegra_tmon/temp1_input",
        "/sys/class/hwmon/hwmon0/device/temp1_input",
        "/proc/acpi/thermal_zone/THRM/temperature",
        "/proc/acpi/thermal_zone/THM0/temperature",
        "/sys/class/hwmon/hwmon0/temp1_input",
        "/sys/class/hwmon/hwmon1/temp1_input",
        "/sys/devices/platform/coretemp.0/temp1_input",
        "/sys/htc/cpu_temp",
        "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/ext_temperature",
        "sys/devices/platform/tegra-tsensor/tsensor_temperature")

    private fun typeMatch(sourceType: String, types: List<String>): Boolean {
        return sourceType in types
    }

    private fun isTemperatureValid(temp: Double) : Boolean {
        // Inclusive range of plausible degrees, used to decide which scaling of a raw value is
        // right.
        return temp in -30.0..250.0
    }

    // Accepts the raw value as degrees, tenths or thousandths of a degree; -1.0 if none fits
    private fun formatTemperature(temp: Double) : Double {
        // The cases are tried in order. 45 stays 45.0. 450 is above 250, but 450/10 = 45.0 fits,
        // so it is read as tenths. 45000 fails both earlier tests, and 45000/1000 = 45.0. A raw
        // value of 0 returns 0.0. Any negative value, or one like 300000 where no scaling lands in
        // range, gives -1.0.
        return when {
            temp < 0 -> {
                -1.0
            }
            isTemperatureValid(temp) -> {
                temp
            }
            temp > 100 && isTemperatureValid(temp / 10) -> {
                temp / 10
            }
            isTemperatureValid(temp / 1000) -> {
                temp / 1000
            }
            else -> {
                -1.0
            }
        }
    }

    private fun getBatteryTemperature() : Double {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
        // without subscribing, so nothing needs to be unregistered.
        val intent = ContextProvider.get()?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val temp = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
        // EXTRA_TEMPERATURE is in tenths of a degree, so 312 becomes 31.2. A missing context or
        // intent gives 0.0.
        return temp / 10.0
    }

    private fun getCpuTemperature() : Double {
        // Nothing is read until onStart has found a usable file. Until then the method returns
        // -1.0.
        if (!cpuDataInvalid) {
            var fileReader: FileReader? = null
            var reader: BufferedReader? = null
            try {
                fileReader = FileReader(cpuTempFile)
                reader = BufferedReader(fileReader)
                // Only the first line is used. A null line or non-numeric text throws, the error
                // is logged below, and the method falls through to -1.0.
                val temp = reader.readLine()
                if (temp.isBlank()) {
                    return -1.0
                }
                return formatTemperature(temp.toDouble())
            } catch (e: Throwable) {
                Logger.e(TAG, "getCpuTemperature failed $e")
            } finally {
                fileReader?.close()
                reader?.close()
            }
        }
        return -1.0
    }

    private fun getGpuTemperature() : Double {
        // Same read-and-scale path as getCpuTemperature, applied to gpuTempFile.
        if (!gpuDataInvalid) {
            var fileReader: FileReader? = null
            var reader: BufferedReader? = null
            try {
                fileReader = FileReader(gpuTempFile)
                reader = BufferedReader(fileReader)
                val temp = reader.readLine()
                if (temp.isBlank()) {
                    return -1.0
                }
                return formatTemperature(temp.toDouble())
            } catch (e: Throwable) {
                Logger.e(TAG, "getGpuTemperature failed $e")
            } finally {
                fileReader?.close()
                reader?.close()
            }
        }
        return -1.0
    }

    override fun onStart() {
        val start = SystemClock.uptimeMillis()
        // Must run before sampleData gives real values. The search only fills in sensors whose
        // invalid flag is still true.
        findTemperatureFile()
        // Checks the chosen file again and marks the sensor invalid if the file is absent.
        if (cpuTempFile == null || cpuTempFile?.exists() == false) {
            cpuDataInvalid = true
        }
        if (gpuTempFile == null || gpuTempFile?.exists() == false) {
            gpuDataInvalid = true
        }
        // Logs the chosen paths, both flags and the search time in milliseconds.
        Logger.d(TAG, "find cpu temp file ${cpuTempFile?.absoluteFile}, $cpuDataInvalid, ${gpuTempFile?.absoluteFile}, $gpuDataInvalid," +
                " cost ${SystemClock.uptimeMillis() - start}")
    }

    override fun sampleData(interval: Int): ArrayMap<String, Double>? {
        // Below Lollipop no sample is taken, and null is returned instead of a map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null
        }
        // All three keys are always present. A value of -1.0 for cpu or gpu means there was no
        // usable reading this time.
        val result = ArrayMap<String, Double>()
        result["cpu"] = getCpuTemperature()
        result["gpu"] = getGpuTemperature()
        result["battery"] = getBatteryTemperature()
        return result
    }

    /**
     * Lets the caller know whether the cpu and gpu values in the samples come from a found sensor.
     */
    override fun getDataBeforeEnd(): JSONObject {
        val result = JSONObject()
        result.put("cpuTempInvalid", cpuDataInvalid)
        result.put("gpuTempInvalid", gpuDataInvalid)
        return result
    }

    override fun getCacheData(cache: ArrayMap<String, Double>) {}

    override fun onStop(cost: Long) {}

    // Looks for readable CPU and GPU sensors among the thermal zones, then falls back to known CPU paths
    private fun findTemperatureFile() {
        var fileReader: FileReader? = null
        var reader: BufferedReader? = null
        try {
            // Each entry accepted by ThermalZoneFilter is treated as a directory that holds a type
            // file and a temp file.
            val files = File("/sys/class/thermal/").listFiles(ThermalZoneFilter())
            for (file in files) {
                reader?.close()
                fileReader = FileReader("${file.absoluteFile}/type")
                reader = BufferedReader(fileReader)
                val type = reader.readLine()
                if (type.isBlank()) {
                    continue
                }
                // A zone becomes the CPU sensor only if its temp file reads as a positive scaled
                // value. Zones that read 0 or -1.0 are skipped.
                if (cpuDataInvalid && typeMatch(type, cpuTypes)) {
                    reader?.close()
                    fileReader = FileReader("${file.absoluteFile}/temp")
                    reader = BufferedReader(fileReader)
                    val temp = reader.readLine()
                    if (temp.isBlank() || formatTemperature(temp.toDouble()) <= 0) {
                        continue
                    }
                    cpuDataInvalid = false
                    cpuTempFile = File("${file.absoluteFile}/temp")
                    // Both branches add to find, so the scan stops as soon as one CPU zone and one
                    // GPU zone are set.
                    find += 1
                    if (find == 2) {
                        break
                    }
                }
                if (gpuDataInvalid && typeMatch(type, gpuTypes)) {
                    reader?.close()
                    fileReader = FileReader("${file.absoluteFile}/temp")
                    reader = BufferedReader(fileReader)
                    val temp = reader.readLine()
                    if (temp.isBlank() || formatTemperature(temp.toDouble()) <= 0) {
                        continue
                    }
                    gpuDataInvalid = false
                    gpuTempFile = File("${file.absoluteFile}/temp")
                    find += 1
                    if (find == 2) {
                        break
                    }
                }
            }
            // Only the CPU has fallback paths. A GPU that is not found among the thermal zones
            // stays invalid.
            if (cpuDataInvalid) {
                for (tempPath in cpuOtherPaths) {
                    val file = File(tempPath)
                    // Unreadable paths are skipped before any file is opened.
                    if (!file.canRead()) continue
                    reader?.close()
                    fileReader = FileReader(file)
                    reader = BufferedReader(fileReader)
                    val temp = reader.readLine()
                    if (temp.isNotBlank() && formatTemperature(temp.toDouble()) > 0) {
                        cpuDataInvalid = false
                        cpuTempFile = file
                        break
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.e(TAG,"findCpuTempFilePath error")
            e.printStackTrace()
        } finally {
            fileReader?.close()
            reader?.close()
        }
    }
}
