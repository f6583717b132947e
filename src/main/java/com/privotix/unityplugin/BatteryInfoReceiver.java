/*
 * Reads battery data from the sticky ACTION_BATTERY_CHANGED broadcast and pushes changes to
 * listeners. The static getters query the latest broadcast on demand, and each returns a fallback
 * value when the read fails. register installs one application-wide receiver. Its onReceive
 * compares five fields with the values it saw last and, on any difference, sends a JSON string to
 * every listener added with addListener. All state is static and shared: the lazily built filter,
 * the last-seen values and the listener list.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BatteryInfoReceiver extends BroadcastReceiver
{
    private static final String TAG = "MLSDK-BatteryInfoReceiver";

    private static BatteryInfoReceiver mBatteryInfoReceiver = null;

    /**
     * Built lazily by whichever method runs first and then reused by all of them; it matches only
     * ACTION_BATTERY_CHANGED.
     */
    private static IntentFilter mIntentFilter = null;

    /**
     * Values from the previous broadcast, starting at 0, so the first broadcast carrying any
     * nonzero one of these fields counts as a change. Only these five fields decide whether
     * listeners hear about a broadcast.
     */
    private static int mLastStatus = 0;
    private static int mLastLevel = 0;
    private static int mLastScale = 0;
    private static int mLastHealth = 0;
    private static int mLastPlugged = 0;

    /**
     * Listeners in the order they were added, with no two equal entries, because addListener
     * checks contains before adding.
     */
    private static List<ICallback> mCallbackList = new ArrayList<ICallback>();

    public static float getBatteryTemperature(Activity activity)
    {
        float batteryTemperature = -1;

        try
        {
            if (mIntentFilter == null)
            {
                mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }

            // A null receiver registers nothing; the call only returns the current sticky battery
            // intent. If that intent is null, the next line throws, the catch logs, and -1 is
            // returned.
            Intent intent = activity.registerReceiver(null, mIntentFilter);

            int batteryT = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The extra is in tenths of a degree Celsius, so 325 becomes 32.5. A missing extra
            // reads as 0 and gives 0.0, not -1.
            batteryTemperature = batteryT * 1.0f / 10;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getBatteryTemperature, Throwable: " + e.toString());
            }
        }

        return batteryTemperature;
    }

    public static int getBatteryLevel(Activity activity)
    {
        int batteryLevel = 0;

        try
        {
            if (mIntentFilter == null)
            {
                mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }

            Intent intent = activity.registerReceiver(null, mIntentFilter);
            // This is the raw level, not a percentage; it is relative to EXTRA_SCALE, so level 45
            // means 45% with scale 100 and 22.5% with scale 200. A result of 0 can also mean a
            // missing extra or a failed read.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getBatteryLevel, Throwable: " + e.toString());
            }
        }

        return batteryLevel;
    }

    public static boolean getBatteryChargingState(Activity activity)
    {
        boolean batteryChargingState = false;
        try
        {
            if (mIntentFilter == null)
            {
                mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }

            Intent intent = activity.registerReceiver(null, mIntentFilter);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            // CHARGING and FULL both give true. DISCHARGING, NOT_CHARGING, UNKNOWN, a missing
            // extra (read as 0) or a failed read give false.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
            {
                batteryChargingState = true;
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getBatteryChargingState, Throwable: " + e.toString());
            }
        }

        return batteryChargingState;
    }

    /**
     * Maps the status to a fixed label. A missing extra reads as 0, which matches none of the
     * listed constants, so it leaves the empty string, as do any unlisted status and a failed
     * read.
     */
    public static String getBatteryState(Activity activity)
    {
        String batteryState = "";
        try
        {
            if (mIntentFilter == null)
            {
                mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }

            Intent intent = activity.registerReceiver(null, mIntentFilter);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            if (status == BatteryManager.BATTERY_STATUS_UNKNOWN)
            {
                batteryState = "Unknown";
            }
            else if (status == BatteryManager.BATTERY_STATUS_CHARGING)
            {
                batteryState = "Charging";
            }
            else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
            {
                batteryState = "DisCharging";
            }
            else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            {
                batteryState = "NotCharging";
            }
            else if (status == BatteryManager.BATTERY_STATUS_FULL)
            {
                batteryState = "Full";
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getBatteryState, Throwable: " + e.toString());
            }
        }

        return batteryState;
    }

    /**
     * Registers only once, on the application, so the receiver outlives the activity. Later calls,
     * with any activity, do nothing. The field is set before registerReceiver, so a failed
     * registration is never retried.
     */
    public static void register(Activity activity)
    {
        try
        {
            if (mBatteryInfoReceiver == null)
            {
                mBatteryInfoReceiver = new BatteryInfoReceiver();
                if (mIntentFilter == null)
                {
                    mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                }

                activity.getApplicationContext().registerReceiver(mBatteryInfoReceiver, mIntentFilter);
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "register, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Ignores null and anything already in the list by equals, so adding the same instance twice
     * still notifies it only once.
     */
    public static void addListener(ICallback callback)
    {
        if (callback == null)
        {
            return;
        }

        if (!mCallbackList.contains(callback))
        {
            mCallbackList.add(callback);
        }
    }

    /**
     * Ignores null and callbacks that are not in the list, then removes the first entry equal to
     * callback.
     */
    public static void removeListener(ICallback callback)
    {
        if (callback == null)
        {
            return;
        }

        if (mCallbackList.contains(callback))
        {
            mCallbackList.remove(callback);
        }
    }

    /**
     * Calls each listener in list order on the thread running onReceive, all with the same string.
     * An exception from one listener leaves the loop and is caught in onReceive, so the listeners
     * after it get nothing for that broadcast.
     */
    private static void OnBatteryInfoChanged(String jsonString)
    {
        for (int i = 0; i < mCallbackList.size(); i++)
        {
            ICallback callback = mCallbackList.get(i);
            if (callback == null)
            {
                continue;
            }

            callback.onNotify(jsonString);
        }
    }

    public static interface ICallback
    {
        public void onNotify(String jsonString);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Each field is read, compared and stored in turn, so all five last-seen values are
            // refreshed even when several change in the same broadcast.
            boolean bChanged = false;

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            if (status != mLastStatus)
            {
                mLastStatus = status;
                bChanged = true;
            }

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level != mLastLevel)
            {
                mLastLevel = level;
                bChanged = true;
            }

            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            if (scale != mLastScale)
            {
                mLastScale = scale;
                bChanged = true;
            }

            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            if (health != mLastHealth)
            {
                mLastHealth = health;
                bChanged = true;
            }

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            if (plugged != mLastPlugged)
            {
                mLastPlugged = plugged;
                bChanged = true;
            }

            // Temperature, voltage and technology go into the JSON but do not count as a change,
            // so a broadcast that differs only in them sends nothing.
            if (bChanged)
            {
                String jsonString = null;

                try
                {
                    JSONObject jsonObject = new JSONObject();
                    // Every value is stored as a string; for example, level 45 is stored as "45",
                    // not as the number 45.
                    jsonObject.put("status", String.valueOf(status));
                    jsonObject.put("level", String.valueOf(level));
                    jsonObject.put("scale", String.valueOf(scale));
                    jsonObject.put("health", String.valueOf(health));
                    jsonObject.put("plugged", String.valueOf(plugged));

                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    jsonObject.put("temperature", String.valueOf(temperature * 1.0f / 10));

                    int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    // EXTRA_VOLTAGE is in millivolts, so 3850 is stored as 3.85 volts, with two
                    // decimals.
                    jsonObject.put("voltage", String.format("%.2f", voltage * 1.0f / 1000)); //电池电压

                    String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                    // String.valueOf keeps a missing technology extra from failing; it is stored
                    // as the text null.
                    jsonObject.put("technology", String.valueOf(technology));

                    jsonString = jsonObject.toString();
                }
                catch (Throwable e)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "onReceive, JSONObject, Throwable: " + e.toString());
                    }
                }

                // If building the JSON failed, listeners are still called, with an empty object.
                // The last-seen values were already updated, so the same readings will not trigger
                // another notification.
                if (jsonString == null)
                {
                    jsonString = "{}";
                }

                OnBatteryInfoChanged(jsonString);
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "onReceive, Throwable: " + e.toString());
            }
        }
    }
}
