/*
 * Static helpers that read device metrics: battery temperature and level from the sticky
 * battery-changed broadcast, CPU core count and per-core maximum and current frequencies from
 * sysfs files, screen size, memory in megabytes, API level and supported refresh rates. CPU name,
 * ABI and memory info come from the same-named class in the unityplugin package. The sysfs,
 * battery and display readers catch any Throwable and return a default such as 0, -1, an empty
 * string or zero entries, logging only when Utile.isDebug() is true. The battery filter and the
 * total memory value are kept in static fields shared across calls and built on first use.
 */
package com.privotix.hiperf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.privotix.unityplugin.Utile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidUtile {

    private static final String TAG = "AndroidUtile";
    /**
     * Shared by GetBatteryTemp and GetBatteryLevel; it is created the first time either one runs
     * and reused afterwards.
     */
    private static IntentFilter mBatteryChangedIntentFilter;

    /**
     * Accepts names made of "cpu" followed by digits, such as cpu0 or cpu12, and rejects siblings
     * like cpufreq or cpuidle, whose fourth character is not a digit.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                // Starts at index 3 to skip the three-letter "cpu" prefix already matched.
                for (int i = 3; i < path.length(); ++i) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }

                return true;
            }

            return false;
        }
    };

    /**
     * 获取设备温度（取电池温度）.
     * @return 返回设备温度.
     */
    public static float GetDeviceTemperature(Activity activity)
    {
        // Gives the battery temperature in degrees Celsius, or -1 when it cannot be read.
        return AndroidUtile.GetBatteryTemp(activity);
    }

    /**
     * 获取CPU名字.
     * @return 返回CPU名字.
     */
    public static String GetCPU(Activity activity)
    {
        return com.privotix.unityplugin.AndroidUtile.GetCPU();
    }

    /**
     * 获取CPU指令集.
     * @return 返回CPU指令集.
     */
    public static String GetABI(Activity activity)
    {
        return com.privotix.unityplugin.AndroidUtile.GetABI();
    }

    /**
     * 获取电池温度.
     * @return 返回电池温度.
     */
    public static float GetBatteryTemp(Activity activity) {

        float ret = -1.0f;

        try {

            if (mBatteryChangedIntentFilter == null) {
                mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            // With a null receiver, registerReceiver only returns the last sticky battery
            // broadcast and registers nothing, so nothing has to be unregistered; a null result
            // throws on the next line and is caught, leaving -1.
            Intent batteryInfoIntent = activity.registerReceiver(null, mBatteryChangedIntentFilter);

            int temperature = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The extra is in tenths of a degree, so 352 becomes 35.2; a missing extra gives 0 and
            // therefore 0.0.
            ret = temperature/ 10.0f; //   /10 to get accurate temp value

        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "GetBatteryTemp, Exception: " + e.toString());
            }
        }

        return ret;
    }

    /**
     * Reads each core's cpuinfo_max_freq value as written by the kernel, into an array sized by
     * getNumberOfCPUCores; entries that are never read keep their default of 0.
     */
    public static long[] GetCpusAllCoreFreq()
    {
        int cpuNum = AndroidUtile.getNumberOfCPUCores();

        long[] cpuFreq = new long[cpuNum];
        for (int i = 0; i < cpuNum; ++i)
        {
            String cpuFreqFilePath = "/sys/devices/system/cpu/cpu" + i+"/cpufreq/cpuinfo_max_freq";
            File cpuFile = new File(cpuFreqFilePath);
            if(!cpuFile.exists())
            {
                // Uses break rather than continue, so once a core's file is missing, that core and
                // every later one stay 0.
                break;
            }

            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try
            {
                fis = new FileInputStream(cpuFile);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                // readLine returns null on an empty file, and the resulting exception is caught by
                // the Throwable branch, leaving this entry at 0.
                cpuFreq[i] = Long.parseLong(br.readLine().trim());
            } catch (FileNotFoundException e) {
                if(Utile.isDebug())
                {
                    Utile.LogError(TAG, "GetCpusAllCoreFreq, FileNotFoundException: " + e.toString());
                }
            } catch (IOException e) {
                if(Utile.isDebug())
                {
                    Utile.LogError(TAG, "GetCpusAllCoreFreq, IOException: " + e.toString());
                }
            } catch (Throwable e)
            {
                if(Utile.isDebug())
                {
                    Utile.LogError(TAG, "GetCpusAllCoreFreq, Throwable: " + e.toString());
                }
            }
            finally
            {
                // Runs on success and on failure, so any stream opened before an error is still
                // handed over for closing.
                Utils.close(br, isr, fis);
            }
        }

        return cpuFreq;
    }

    /**
     * Fills one entry per core through GetCpuCoreCurFreq, so each value is in MHz and is 0 for a
     * missing or unreadable file.
     */
    public static double[] GetCpusAllCoreCurFreq()
    {
        int cpuNum = AndroidUtile.getNumberOfCPUCores();

        double[] cpuFreq = new double[cpuNum];
        for(int i=0;i< cpuNum;++i)
        {
            cpuFreq[i] = AndroidUtile.GetCpuCoreCurFreq(i);
        }

        return cpuFreq;
    }

    // 获取CPU核数
    public static int getNumberOfCPUCores() {

        int cores = 1;
        // On API 10 and below the sysfs directory is not scanned and one core is reported.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            cores = 1;
        }
        else
        {
            try
            {
                File dir = new File("/sys/devices/system/cpu/");
                // listFiles returns null if the directory cannot be read; the length access then
                // throws, the exception is caught, and cores stays 1.
                File[] files = dir.listFiles(CPU_FILTER);
                // Counts matching entries, for example cpu0 through cpu7 gives 8.
                cores = files.length;
            }
            catch (SecurityException e)
            {
                if(Utile.isDebug())
                {
                    Utile.LogError(TAG, "getNumberOfCPUCores, SecurityException: " + e.toString());
                }
            }
            catch (NullPointerException e)
            {
                if(Utile.isDebug())
                {
                    Utile.LogError(TAG, "getNumberOfCPUCores, NullPointerException: " + e.toString());
                }
            }
            catch (Throwable e)
            {
                if(Utile.isDebug())
                {
                    Utile.LogError(TAG, "getNumberOfCPUCores, Throwable: " + e.toString());
                }
            }
        }

        return cores;
    }

    /**
     * Reads scaling_cur_freq, which the kernel writes in kHz, and scales it by 0.001, so 1804800
     * becomes 1804.8 MHz.
     */
    public static double GetCpuCoreCurFreq(int cpuCoreIndex)
    {
        String cpuFreqFilePath = "/sys/devices/system/cpu/cpu" + cpuCoreIndex+"/cpufreq/scaling_cur_freq";
        File cpuFile = new File(cpuFreqFilePath);
        if(!cpuFile.exists())
        {
            // A missing file yields 0, the same value a failed read leaves.
            return 0;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        double freqValue = 0.0;
        try
        {
            fis = new FileInputStream(cpuFile);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            freqValue = Double.parseDouble(br.readLine().trim());
            freqValue = freqValue * 0.001;
        } catch (FileNotFoundException e) {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "GetCpusAllCoreCurFreq, FileNotFoundException: " + e.toString());
            }
        } catch (IOException e) {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "GetCpusAllCoreCurFreq, IOException: " + e.toString());
            }
        } catch (Throwable e)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "GetCpusAllCoreCurFreq, Throwable: " + e.toString());
            }
        }
        finally
        {
            Utils.close(br, isr, fis);
        }

        return freqValue;
    }

    //专用于获取屏幕宽度、高度
    public static int GetScreenWidth(Context context) {
        int ret = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getWidth();
            // From KitKat the real size is used, which includes the area of on-screen buttons;
            // from API 13 getSize gives the size without system decorations; older versions fall
            // back to getWidth. The width follows the current orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 可能有虚拟按键的情况
                Point point = new Point();
                display.getRealSize(point);
                ret = point.x;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // 不含系统装饰的屏幕尺寸
                Point point = new Point();
                display.getSize(point);
                ret = point.x;
            } else {
                // 只能获取屏幕实际宽度
                ret = display.getWidth();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "GetScreenWidth, Throwable: " + e.toString());
            }
        }
        // Stays 0 if the window service or display lookup throws.
        return ret;
    }
    // 获取屏幕实际高度
    public static int GetScreenHeight(Context context) {
        int ret = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getHeight();
            // Same version branching as GetScreenWidth, taking the y coordinate instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 可能有虚拟按键的情况
                Point point = new Point();
                display.getRealSize(point);
                ret = point.y;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // 不含系统装饰的屏幕尺寸
                Point point = new Point();
                display.getSize(point);
                ret = point.y;
            } else {
                // 只能获取屏幕实际高度
                ret = display.getHeight();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "GetScreenHeight, Throwable: " + e.toString());
            }
        }
        return ret;
    }


    /**
     * 获取安卓系统的版本号.
     * @return 返回安卓系统的版本号.
     */
    public static int getAndroidVersionCode()
    {
        int ret = 0;
        try {
            // Gives the platform API level; the default of 0 remains only if reading it throws.
            ret = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "getAndroidVersionCode, Throwable: " + e.toString());
            }
        }
        return ret;
    }

    /**
     *获取手机剩余内存（空闲内存）.
     * @return M 内存空间.
     */
    public static long GetFreeMemory(Activity activity) {
        ActivityManager.MemoryInfo info = com.privotix.unityplugin.AndroidUtile.GetMemoryInfo(activity);
        // The factor is about 1/1048576 and converts bytes to MiB, so 2147483648 bytes gives 2048.
        // The product is a float, so Math.round(float) returns an int, widened to long, and only
        // about seven significant digits are kept.
        return Math.round( info.availMem * (9.536743e-7f));
    }

    /**
     * Cached total memory in MiB; 0 means it has not been computed yet.
     */
    private static long mTotalMemory = 0;
    /**
     *获取手机总内存.
     * @return M 内存空间.
     */
    public static long GetTotalMemory(Activity activity) {

        if (mTotalMemory <= 0) {

            ActivityManager.MemoryInfo info = com.privotix.unityplugin.AndroidUtile.GetMemoryInfo(activity);

            // totalMem is only read from Jelly Bean on; on older versions the cache stays 0, so
            // each call queries the memory info again and returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTotalMemory = Math.round(info.totalMem * (9.536743e-7f));
            }
        }
        return mTotalMemory;
    }

    /**
     *获取电池电量.
     * @return 电池电量.
     */
    public static int GetBatteryLevel(Activity activity) {
        int level = 0;
        try {
            if (mBatteryChangedIntentFilter == null) {
                mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            Intent batteryInfoIntent = activity.registerReceiver(null, mBatteryChangedIntentFilter);
            // Returns the raw level as reported, without dividing by EXTRA_SCALE; 0 when the extra
            // is absent or the broadcast lookup fails.
            level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "GetBatteryLevel, Exception: " + e.toString());
            }
        }
        return level;
    }


    /**
     * Builds a comma-separated list of supported refresh rates rounded to whole numbers, such as
     * "60,90" for modes at 60.0 and 90.0 Hz. Modes with the same rate but different resolutions
     * each add an entry. The result is empty below API 23 or on failure.
     */
    public static String GetDeviceSupportRefreshRate(Activity activity)
    {
        String val = "";
        Display.Mode[] modes = null;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the activity's own display is queried; from API 23 to 29 the window
                // manager's default display is used.
                modes = activity.getDisplay().getSupportedModes();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                modes = activity.getWindowManager().getDefaultDisplay().getSupportedModes();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // modes is only non-null from API 23, which is why the loop shares the same
                // version guard.
                int num = modes.length;
                for(int index=0;index<num;++index)
                {
                    val += String.valueOf(Math.round(modes[index].getRefreshRate()));
                    // Adds the separator only between entries, so the string never ends with a
                    // comma.
                    if(index < num - 1)
                    {
                        val += ",";
                    }

                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "GetDeviceSupportRefreshRate, Throwable: " + e.toString());
            }
        }

        return val;
    }
}
