/*
 * A mutable pair filled through setters and read by CPURate. Either part may be null: a null
 * all-core sample means no result at all, and a null list means no per-core rates.
 */
package com.privotix.unityplugin.cpu;

import java.util.List;

// The all-core totals and the per-core samples taken at one moment.
public class SysStat
{
    private Stat cpu;
    private List<Stat> cpuNs;

    public Stat getCpu()
    {
        return cpu;
    }

    public void setCpu(Stat cpu)
    {
        this.cpu = cpu;
    }

    public List<Stat> getCpuNs()
    {
        return cpuNs;
    }

    public void setCpuNs(List<Stat> cpuNs)
    {
        this.cpuNs = cpuNs;
    }
}
