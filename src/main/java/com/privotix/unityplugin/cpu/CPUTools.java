/*
 * Reports CPU core count, per-core maximum and current clock frequencies, and raw CPU time
 * snapshots by reading Linux sysfs and procfs text files. Core count, per-core maximum frequencies
 * and the overall maximum are kept in static fields that later calls reuse, while current
 * frequencies and time snapshots are read fresh on every call. Every per-core lookup first calls
 * getCPUCount, so that count bounds the valid indexes and sizes the returned arrays. The two rate
 * methods take a system snapshot and the app's own CPU time, sleep, take both again, and hand the
 * pair and the app delta to CPURate. Read and parse failures are caught and logged only in debug
 * mode, leaving zeros in the results.
 */
package com.privotix.unityplugin.cpu;

import android.os.Build;
import android.os.SystemClock;

import com.privotix.unityplugin.Utile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

// CPU 工具.
public class CPUTools
{
    private static final String TAG = "MLSDK-CPUTools";

    /**
     * Per-core maximum frequencies in KHz, allocated once with the core count of its first use; a
     * zero entry means not yet read or failed, and is read again on the next lookup.
     */
    private static long[] mAllCPUMaxFreqs;
    /**
     * Cached core count; only a positive value is treated as cached, so zero forces a recount.
     */
    private static int mCPUCount;
    /**
     * Cached highest of all per-core maximum frequencies in KHz; zero means it is computed again
     * on the next call.
     */
    private static long mCPUMaxFreq;

    // 只接受 "cpu" 后面全是数字的目录名, 例如 cpu0, cpu1.
    private static final FileFilter CPU_FILTER = new FileFilter()
    {
        @Override
        public boolean accept(File pathname)
        {
            String path = pathname.getName();
            if (path.startsWith("cpu"))
            {
                // Starts after the "cpu" prefix. A bare "cpu" runs no iterations and is accepted,
                // while "cpufreq" or "cpuidle" fail at the first letter.
                for (int i = 3; i < path.length(); ++i)
                {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9')
                    {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    // 返回CPU核心数量, 最好能缓存起来.
    public static int getCPUCount()
    {
        // Android 2.x 固定在1.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            return 1;
        }

        // 有缓存.
        if (mCPUCount > 0)
        {
            return mCPUCount;
        }

        // 统计.
        int ret = 1;
        try
        {
            // If listFiles returns null, the length access throws and ret stays 1. An empty
            // listing stores 0, which the cache check above does not reuse.
            ret = (new File("/sys/devices/system/cpu/")).listFiles(CPU_FILTER).length;
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getCPUCount, Throwable: " + t.toString());
            }
        }

        // 保存并返回.
        mCPUCount = ret;
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "getCPUCount: " + mCPUCount);
        }

        return mCPUCount;
    }

    // 返回所有CPU核的最高频率, 单位KHz, (cpuinfo_max_freq).
    public static long[] getAllCPUMaxFreqs()
    {
        // The array length always equals the core count, even when a read stops early.
        int count = getCPUCount();
        long[] ret = new long[count];
        int i;
        for (i = 0; i < count; ++i)
        {
            try
            {
                // getCPUMaxFreq catches its own read errors and returns 0, so a failed core
                // normally just leaves a zero here.
                ret[i] = getCPUMaxFreq(i);
            }
            catch (Throwable t)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "getAllCPUMaxFreqs, Throwable: " + t.toString());
                }
                // Stops at the first exception; that core and every later one keep 0.
                break;
            }
        }
        return ret;
    }

    // 返回指定CPU核的最高频率, 单位KHz, (cpuinfo_max_freq).
    public static long getCPUMaxFreq(int index)
    {
        // 有缓存.
        long ret = 0;
        // Cache hit only for an in-range index with a positive stored value, and the check runs
        // before the core count is consulted.
        if (mAllCPUMaxFreqs != null)
        {
            if (index >= 0 && index < mAllCPUMaxFreqs.length)
            {
                long cached = mAllCPUMaxFreqs[index];
                if (cached > 0)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "getCPUMaxFreq, core: " + index + ", exist: " + cached);
                    }
                    return cached;
                }
            }
        }

        int count = getCPUCount();
        if (index < 0 || index >= count)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getCPUMaxFreq, core: " + index + ", cpuCount: " + count);
            }
            return 0;
        }

        if (mAllCPUMaxFreqs == null)
        {
            // Sized by the current core count; indexes below count but beyond this array's length
            // would fail the store below and be logged by the outer catch.
            mAllCPUMaxFreqs = new long[count];
        }

        try
        {
            // Cleared first, so a missing file or a failed parse leaves 0 and the core is read
            // again later.
            mAllCPUMaxFreqs[index] = 0;
            String path = "/sys/devices/system/cpu/cpu" + index + "/cpufreq/cpuinfo_max_freq";
            if (!(new File(path)).exists())
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "getCPUMaxFreq, core: " + index
                            + ", not exist: " + (new File(path)).getAbsolutePath());
                }
                return 0;
            }
            BufferedReader br = null;
            FileReader fr = null;
            try
            {
                fr = new FileReader(path);
                br = new BufferedReader(fr);
                String text = br.readLine();
                // The first line holds a single integer, trimmed before parsing; for example a
                // line of "1804800" gives 1804800 KHz, which is stored and returned.
                ret = Long.parseLong(text.trim());
                mAllCPUMaxFreqs[index] = ret;
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "getCPUMaxFreq, core: " + index + ", ret: "
                            + ret + ", text: \"" + text + "\"");
                }
            }
            catch (Throwable t)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "getCPUMaxFreq, core: " + index + ", Throwable: " + t.toString());
                }
            }
            finally
            {
                try
                {
                    if (br != null)
                    {
                        br.close();
                    }
                }
                catch (Throwable t)
                {
                }
                try
                {
                    if (fr != null)
                    {
                        fr.close();
                    }
                }
                catch (Throwable t)
                {
                }
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getCPUMaxFreq, Throwable: " + t.toString());
            }
        }

        // Stays 0 on every failure path, matching the cleared cache entry.
        return ret;
    }

    // 返回最高的CPU频率, 单位KHz.
    public static long getCPUMaxFreq()
    {
        if (mCPUMaxFreq > 0)
        {
            return mCPUMaxFreq;
        }

        try
        {
            // Each core is looked up through the per-core cache, so only cores that are still zero
            // touch the file system.
            long[] all = getAllCPUMaxFreqs();
            int i;
            for (i = 0; i < all.length; ++i)
            {
                // Keeps the largest value seen; with cores at 1804800, 1804800 and 2419200 KHz the
                // result is 2419200. If every entry is 0 the field stays 0 and the next call
                // repeats the scan.
                if (all[i] > mCPUMaxFreq)
                {
                    mCPUMaxFreq = all[i];
                }
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getCPUMaxFreq, Throwable: " + t.toString());
            }
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "getCPUMaxFreq: " + mCPUMaxFreq);
        }

        return mCPUMaxFreq;
    }

    // 获取所有核当前频率, 单位MHz.
    public static double[] getAllCPUFreqs()
    {
        // Not cached; each call reads every core's current frequency again.
        int count = getCPUCount();
        double[] ret = new double[count];
        int i;
        for (i = 0; i < count; ++i)
        {
            try
            {
                // getCPUFreq catches its own errors, so a failing core usually yields 0.0 here
                // rather than stopping the loop.
                ret[i] = getCPUFreq(i);
            }
            catch (Throwable t)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "getAllCPUFreqs, Throwable: " + t.toString());
                }
                break;
            }
        }
        return ret;
    }

    // 获取指定核当前频率, 单位MHz.
    public static double getCPUFreq(int index)
    {
        double ret = 0.0f;
        int count = getCPUCount();
        if (index < 0 || index >= count)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getCPUFreq, core: " + index + ", cpuCount: " + count);
            }
            return ret;
        }

        try
        {
            // Unlike the maximum, this file reflects the frequency at the moment of reading and
            // changes between calls.
            String path = "/sys/devices/system/cpu/cpu" + index + "/cpufreq/scaling_cur_freq";
            if (!(new File(path)).exists())
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "getCPUFreq, core: " + index
                            + ", not exist: " + (new File(path)).getAbsolutePath());
                }
                return ret;
            }
            BufferedReader br = null;
            FileReader fr = null;
            try
            {
                fr = new FileReader(path);
                br = new BufferedReader(fr);
                String text = br.readLine();
                // Converts KHz to MHz by dividing by 1000, for example "1401600" becomes 1401.6.
                ret = Double.parseDouble(text.trim()) / 1000;
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "getCPUFreq, core: " + index + ", ret: "
                            + ret + ", text: \"" + text + "\"");
                }
            }
            catch (Throwable t)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "getCPUFreq, core: " + index + ", Throwable: " + t.toString());
                }
            }
            finally
            {
                try
                {
                    if (br != null)
                    {
                        br.close();
                    }
                }
                catch (Throwable t)
                {
                }
                try
                {
                    if (fr != null)
                    {
                        fr.close();
                    }
                }
                catch (Throwable t)
                {
                }
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getCPUFreq, Throwable: " + t.toString());
            }
        }

        return ret;
    }

    // 统计CPU利用率.
    public static CPURate getCpuRate(long delay)
    {
        // Both snapshots must bracket the sleep; the system snapshot is taken before the app time
        // on both sides.
        SysStat s1 = getSysCpuTime();
        float a1 = getAppCpuTime();
        // A zero or negative delay falls back to 360 ms.
        if (delay <= 0)
            delay = 360;
        try
        {
            // An interrupted sleep is ignored, so the second snapshot can be taken sooner than the
            // requested delay.
            Thread.sleep(delay);
        }
        catch (Throwable t)
        {
        }

        SysStat s2 = getSysCpuTime();
        float a2 = getAppCpuTime();
        // The app delta is the difference of two tick sums from getAppCpuTime, converted to float.
        CPURate retStats = new CPURate(s1, s2, a2 - a1);
        return retStats;
    }

    // 统计CPU利用率.
    public static CPURate getCpuRateOPlus(long delay)
    {
        // Same sampling as getCpuRate but using cpuidle idle times, so the system snapshots only
        // carry idle time and read timestamps.
        SysStat s1 = getSysCpuTimeOPlus();
        float a1 = getAppCpuTime();
        // A zero or negative delay falls back to 600 ms.
        if (delay <= 0)
            delay = 600;
        try
        {
            Thread.sleep(delay);
        }
        catch (Throwable t)
        {
        }

        // Here the app time is taken before the system snapshot on the second side, the reverse of
        // the first side.
        float a2 = getAppCpuTime();
        SysStat s2 = getSysCpuTimeOPlus();
        CPURate retStats = new CPURate(s1, s2, a2 - a1);
        return retStats;
    }

    // 读取 /proc/stat, 第一行为总计, 其余为各核.
    private static SysStat getSysCpuTime()
    {
        SysStat statSys = new SysStat();
        BufferedReader br = null;
        FileReader fr = null;
        try
        {
            fr = new FileReader("/proc/stat");
            br = new BufferedReader(fr, 1024);
            String line = null;
            boolean sys = true;
            List<Stat> cpuNs = new LinkedList<Stat>();
            // The cpu lines come first in the file, so reading stops at the first line without the
            // "cpu" prefix.
            while ((line = br.readLine()) != null)
            {
                if (!line.startsWith("cpu"))
                {
                    break;
                }

                Stat s = new Stat();
                // The total line has two spaces after "cpu" and the per-core lines one: both are
                // brought to two, so each line's fields start at index 2.
                String[] strs = line.replaceFirst(" +", "  ").split(" ");
                try
                {
                    // Columns 2 to 8 after the normalised split are the user, nice, system, idle,
                    // iowait, irq and softirq counters in the kernel's order.
                    s.usertime = Long.parseLong(strs[2]);
                    s.nicetime = Long.parseLong(strs[3]);
                    s.systemtime = Long.parseLong(strs[4]);
                    s.idletime = Long.parseLong(strs[5]);
                    s.iowaittime = Long.parseLong(strs[6]);
                    s.irqtime = Long.parseLong(strs[7]);
                    s.softirqtime = Long.parseLong(strs[8]);
                }
                catch (Throwable t)
                {
                    // A short or malformed line keeps the fields parsed so far and is still
                    // recorded.
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "getSysCpuTime, parseLong, Throwable: " + t.toString());
                    }
                }

                // Only the first cpu line is the aggregate; every later cpu line is appended as a
                // core in file order.
                if (sys)
                {
                    sys = false;
                    statSys.setCpu(s);
                }
                else
                {
                    cpuNs.add(s);
                }
            }

            // Reached only if the loop completes, so an exception while opening or reading leaves
            // the core list unset.
            statSys.setCpuNs(cpuNs);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getSysCpuTime, Throwable: " + t.toString());
            }
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (Throwable t)
            {
            }
            try
            {
                if (fr != null)
                {
                    fr.close();
                }
            }
            catch (Throwable t)
            {
            }
        }

        return statSys;
    }

    // 通过 cpuidle 各状态的累计时间统计空闲时间.
    private static SysStat getSysCpuTimeOPlus()
    {
        SysStat statSys = new SysStat();
        Stat sys = new Stat();
        // The aggregate timestamp is taken before any core is read, and each core gets its own
        // timestamp below.
        sys.readDataTime = SystemClock.elapsedRealtime();
        statSys.setCpu(sys);

        List<Stat> cpuNs = new LinkedList<Stat>();
        // Attached before scanning, so cores read before an exception are still kept.
        statSys.setCpuNs(cpuNs);
        try
        {
            // Probes cpu0, cpu1 and so on up to 99, stopping at the first missing directory, so
            // numbering is assumed to have no gaps.
            for (int i = 0; i < 100; ++i)
            {
                String cpuPath = "/sys/devices/system/cpu/cpu" + i;
                if (!(new File(cpuPath)).exists())
                {
                    break;
                }

                Stat s = new Stat();
                s.readDataTime = SystemClock.elapsedRealtime();
                // Sums at most five idle states per core, stopping at the first missing state
                // directory.
                for (int j = 0; j < 5; ++j)
                {
                    String timePath = cpuPath + "/cpuidle/state" + j + "/time";
                    File timeFile = new File(timePath);
                    if (!timeFile.exists())
                    {
                        break;
                    }

                    BufferedReader br = null;
                    FileReader fr = null;
                    try
                    {
                        fr = new FileReader(timeFile);
                        br = new BufferedReader(fr, 128);
                        String line = br.readLine();
                        try
                        {
                            // The cpuidle time is in microseconds and integer division turns it
                            // into milliseconds, for example 2500999 becomes 2500. Each value is
                            // added to both the core and the aggregate idle time.
                            long v = (Long.parseLong(line) / 1000);
                            s.idletime += v;
                            sys.idletime += v;
                        }
                        catch (Throwable t)
                        {
                            if (Utile.isDebug())
                            {
                                Utile.LogError(TAG, "getSysCpuTimeOPlus, i: " + i + ", j: " + j
                                       + ", parseLong, Throwable: " + t.toString());
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        if (Utile.isDebug())
                        {
                            Utile.LogError(TAG, "getSysCpuTimeOPlus, i: "
                                    + i + ", j: " + j + ", Throwable: " + t.toString());
                        }
                    }
                    finally
                    {
                        try
                        {
                            if (br != null)
                            {
                                br.close();
                            }
                        }
                        catch (Throwable t)
                        {
                        }
                        try
                        {
                            if (fr != null)
                            {
                                fr.close();
                            }
                        }
                        catch (Throwable t)
                        {
                        }
                    }
                }
                // A core is added even if none of its idle state files could be read, with its
                // idle time left as it was created.
                cpuNs.add(s);
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getSysCpuTimeOPlus, Throwable: " + t.toString());
            }
        }

        return statSys;
    }

    // 读取 /proc/<pid>/stat 中的 utime, stime, cutime, cstime 之和.
    public static long getAppCpuTime()
    {
        BufferedReader br = null;

        String[] cpuInfos = null;
        long appCpuTime = 0L;

        try
        {
            int pid = android.os.Process.myPid();
            String strPid = String.valueOf(pid);
            // Only the first line is needed; the file is a single space-separated line of process
            // status fields.
            br = new BufferedReader(new FileReader("/proc/" + strPid + "/stat"), 1000);
            String load = br.readLine();
            cpuInfos = load.split(" ");
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getAppCpuTime, Throwable: " + t.toString());
            }
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (Throwable t)
            {
            }
        }
        try
        {
            // Zero-based indexes 13 to 16 are utime, stime, cutime and cstime in clock ticks, so
            // the sum covers this process and its waited-for children. If the read above failed,
            // cpuInfos is null, the resulting exception is caught and 0 is returned.
            appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14])
                    + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "getAppCpuTime, parseLong, Throwable: " + t.toString());
            }
        }
        return appCpuTime;
    }
}
