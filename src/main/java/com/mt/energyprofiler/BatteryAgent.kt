/*
 * Measures battery use over a profiling session as an agent. onStart registers receivers for
 * power-save, doze and battery state, listens once to the ambient temperature sensor and records
 * the starting capacity. Each sampleData call, and each cached sample passed to getCacheData, adds
 * current times voltage to totalConsumption or latches dataInvalid. onStop unregisters everything
 * and stores the elapsed cost. getDataBeforeEnd then turns the accumulated state into a JSON
 * summary.
 */
package com.mt.energyprofiler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.ArrayMap
import com.mt.energyprofiler.adapter.IAgent
import com.mt.energyprofiler.core.ContextProvider
import com.mt.energyprofiler.core.Logger
import com.mt.energyprofiler.status.Display
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

/**
 * Being its own SensorEventListener lets unregisterSensorTemp remove every sensor registration of
 * this object with one unregisterListener(this) call.
 */
internal class BatteryAgent : IAgent, SensorEventListener {
    private val TAG = "BatteryAgent"
    /**
     * Volatile so that the double-checked locking in getBatterManager sees a fully published
     * reference.
     */
    @Volatile
    private var batteryManager : BatteryManager? = null
    private var startCapacity = -1L
    /**
     * Sum of the per-sample current × voltage products with no time factor; getDataBeforeEnd
     * applies the duration.
     */
    private var totalConsumption = 0.0
    /**
     * Latches true and is never cleared, because the battery receiver unregisters itself the first
     * time charging is seen.
     */
    private var isCharged = false
    private var cost = 0L
    /**
     * Once any sample has a non-positive current or voltage this stays true for the rest of the
     * session.
     */
    private var dataInvalid = false
    /**
     * Both BatteryReceiver and onStop call unregister, so this flag lets only the first caller
     * unregister the receiver.
     */
    private val unregistered = AtomicBoolean(false)
    private val unregisteredSensor = AtomicBoolean(false)
    private var isPowerSave = false
    private var isDozeMode = false
    private var temperature: Float? = null
    private var sensorTemperature: Sensor? = null
    private var sensorManager: SensorManager? = null

    /**
     * Needs both a charging or full status and an AC, USB or wireless plug. For example, status
     * FULL with plugged 0 returns false, and a null intent or missing extras (-1) also return
     * false.
     */
    private fun ifCharged(intent: Intent?): Boolean {
        if (intent != null) {
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    return true
                }
            }
        }
        return false
    }

    private fun unregister(context: Context?) {
        if (unregistered.compareAndSet(false, true)) {
            context?.unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }
    }

    private var powerReceiver: PowerReceiver? = null
    private var batteryReceiver: BatteryReceiver? = null
    override fun onStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val filter = IntentFilter()
            powerReceiver = PowerReceiver()
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }
            ContextProvider.get()?.registerReceiver(powerReceiver, filter)
        }
        batteryReceiver = BatteryReceiver()
        ContextProvider.get()?.apply {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires right away with
            // the current state and isCharged can latch at start if the device is already plugged
            // in.
            registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorTemperature = sensorManager?.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)
            if (sensorTemperature != null) {
                registerSensorTemp()
            }
        }
        // Read after registration; stays -1 below Lollipop or when no BatteryManager can be
        // obtained.
        startCapacity = getCapacity()
    }

    private fun registerSensorTemp() {
        sensorManager?.registerListener(this, sensorTemperature, SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun unregisterSensorTemp() {
        if (unregisteredSensor.compareAndSet(false, true)) {
            sensorTemperature?.run {
                sensorManager?.unregisterListener(this@BatteryAgent)
                sensorTemperature = null
            }
        }
    }

    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (ifCharged(intent)) {
                isCharged = true
                unregister(context)
            }
            Logger.d(TAG, "isCharged: $isCharged")
        }

    }

    /**
     * Refreshes the doze and power-save flags from Utils on each matching broadcast, so the
     * summary reports the last state seen.
     */
    inner class PowerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED == it) {
                    isDozeMode = Utils.isDeviceOnDozeMode(ContextProvider.get())
                } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED == it) {
                    isPowerSave = Utils.isDeviceOnPowerSave(ContextProvider.get())
                }
            }
        }
    }

    override fun onStop(cost: Long) {
        unregister(ContextProvider.get())
        if (powerReceiver != null) {
            ContextProvider.get()?.unregisterReceiver(powerReceiver)
        }
        // Kept for getDataBeforeEnd, which treats it as milliseconds when it divides by 1000 and
        // then by 3600.
        this.cost = cost
        unregisterSensorTemp()
    }

    /**
     * A key that is missing counts as 0.0, so a cached sample without current or voltage only
     * marks the data invalid.
     */
    override fun getCacheData(cache: ArrayMap<String, Double>) {
        cache.apply {
            val current = this["current"] ?: 0.0
            val voltage = this["voltage"] ?: 0.0
            if (current <= 0 || voltage <= 0) {
                dataInvalid = true
            } else {
                totalConsumption += current * voltage
            }
        }
    }

    /**
     * Returns null below Lollipop. Otherwise it returns current, voltage and energy. For example,
     * 500 and 4.0 give energy 2000.0, which is also added to totalConsumption.
     */
    override fun sampleData(interval: Int): ArrayMap<String, Double>? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return null
        val map = ArrayMap<String, Double>()
        val current = getCurrent()
        val voltage = getVoltage(ContextProvider.get())
        map["current"] = current
        map["voltage"] = voltage
        if (current > 0 && voltage > 0) {
            map["energy"] = current * voltage
            totalConsumption += current * voltage
        } else {
            map["energy"] = 0.0
            dataInvalid = true
        }
        return map
    }

    override fun getName(): String = "battery"

    @Throws(JSONException::class)
    override fun getDataBeforeEnd(): JSONObject {
        val data = JSONObject()
        data.put("isCharged", isCharged)
        Logger.d(TAG, "getDataBeforeEnd, $dataInvalid, $cost, $totalConsumption")
        if (cost > 0) {
            // cost / 1000 is Long division, so 2500 ms becomes 2 before multiplying. For example,
            // totalConsumption 7200 with cost 3000 gives 7200 × 3 / 3600 = 6.0.
            data.put("totalEnergy", totalConsumption * (cost / 1000) / 3600)
        }
        val capacity = getCapacity()
        if (capacity > 0) {
            // Capacity is a percentage, so a start of 80 and a current 78 report 2.
            data.put("capacity", startCapacity - capacity)
        }
        data.put("invalid", dataInvalid)
        data.put("lowPower", isPowerSave)
        data.put("dozeMode", isDozeMode)
        if (temperature != null) {
            data.put("temperature", temperature)
        }
        data.put("refreshRate", Display.refreshRate)
        return data
    }

    /**
     * Returns -1.0 below Lollipop, without a BatteryManager, or when the raw reading lies outside
     * ±10,000,000. Sihi and Samsung readings are negated, and divided by 1000 only below -10000:
     * -450000 becomes 450 and -450 also becomes 450. Oppo readings above 10000 are divided by
     * 1000, so 450000 becomes 450. Other readings are always divided by 1000, so 450000 becomes
     * 450.
     */
    private fun getCurrent(): Double {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1.0
        }
        val batterManager = getBatterManager()
        if (batterManager == null) {
            return -1.0
        }
        val current = batterManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        if (current < -10000000 || current > 10000000) {
            return -1.0
        }
        // the raw value's unit and sign differ between vendors
        return if (Utils.isSihi() || Utils.isSamsung()) {
            -(if (current < -10000) current/1000 else current).toDouble()
        } else if (Utils.isOppo()) {
            (if (current > 10000) current/1000 else current).toDouble()
        } else {
            (current/1000).toDouble()
        }
    }

    /**
     * Registering a null receiver just returns the sticky battery intent. EXTRA_VOLTAGE is in
     * millivolts, so 4200 becomes 4.2. A missing extra gives -0.001 and a null context gives -1.0;
     * sampleData treats both as invalid.
     */
    private fun getVoltage(context: Context?): Double {
        return context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.let { intent ->
                intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
                    .toDouble() / 1000
            } ?: -1.0
    }

    private fun getCapacity(): Long {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1
        }
        val batterManager = getBatterManager()
        if (batterManager == null) {
            return -1
        }
        return batterManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }


    /**
     * Double-checked so that the system service is fetched once under the lock. A null context
     * leaves the field null, and the lookup is tried again on the next call.
     */
    private fun getBatterManager(): BatteryManager? {
        if (batteryManager == null) {
            synchronized(this@BatteryAgent) {
                if (batteryManager == null) {
                    batteryManager = ContextProvider.get()?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                }
            }
        }
        return batteryManager
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Keeps a single reading and stops listening straight away, so the summary reports the
        // first ambient temperature delivered.
        temperature = event?.values?.get(0)
        unregisterSensorTemp()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
