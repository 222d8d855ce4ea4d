/*
 * Measures the current process's share of total CPU time. It reads the first line of /proc/stat
 * and of /proc/self/stat and compares their tick counts with the totals stored by the previous
 * call. Each call replaces the stored totals, so a reading covers the interval since the last
 * call. The first call only records a baseline and returns 0.
 */
package com.meituan.metrics.sampler.cpu;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

class CpuUsageProviderV25 implements ICpuUsageProvider {
    private long prevTotalCpu = 0;
    private long prevProcessCpu = 0;

    public CpuUsageProviderV25() {
    }

    /**
     * 计算Cpu 负载
     *
     * @return Cpu使用率，数据无效时为 -1
     */
    private long calculateUsage(String sysInfos, String procInfos) {

        // The aggregate line starts with "cpu" followed by two spaces, so index 1 is empty. The
        // user through softirq tick counts sit at indexes 2 to 8.
        String[] temp = sysInfos.split(" ");
        if (temp.length < 9) {
            return -1;
        }

        long curTotalCpu = Long.parseLong(temp[2]) + Long.parseLong(temp[3]) + Long.parseLong(temp[4]) + Long.parseLong(temp[5]) + Long.parseLong(temp[6]) + Long.parseLong(temp[7]) + Long.parseLong(temp[8]);             //总的Cpu时间片段，包括user,system,idle..等等所有


        String[] temps = procInfos.split(" ");
        if (temps.length < 17) {
            return -1;
        }
        // Indexes 13 to 16 are utime, stime, cutime and cstime: the process's own CPU ticks plus
        // those of its waited-for children.
        long curProcessCpu = Long.parseLong(temps[13]) + Long.parseLong(temps[14]) + Long.parseLong(temps[15]) + Long.parseLong(temps[16]);    //当前进程的Cpu时间片段


        long cpuRate = 0;

        // A zero previous total means no baseline exists yet, so the rate stays 0.
        if (0 != prevTotalCpu) {
            long defTotalCpu = curTotalCpu - prevTotalCpu;
            if (defTotalCpu > 0) {
                // Integer division truncates the result. For example, 30 process ticks out of 400
                // total gives 3000 / 400 = 7.
                cpuRate = 100 * (curProcessCpu - prevProcessCpu) / defTotalCpu;
            } else {
                // When no total ticks have elapsed, the method returns -1, which the sampler
                // treats as invalid.
                cpuRate = -1;
            }
        }

        // The baseline advances even when -1 is returned.
        prevTotalCpu = curTotalCpu;
        prevProcessCpu = curProcessCpu;

        return cpuRate;
    }


    @Override
    public double getCpuUsage() throws Throwable {
        // Stays -1 if /proc/stat yields no line.
        double cpuRate = -1;
        BufferedReader frd = null;
        BufferedReader srd = null;
        try {
            //System
            frd = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String sysInfos = frd.readLine();
            if (sysInfos != null) {
                //Process
                srd = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/stat")), 1000);
                String procInfos = srd.readLine();

                cpuRate = calculateUsage(sysInfos, procInfos);
            }
            return cpuRate;
        } finally {
            IOUtils.closeQuietly(frd);
            IOUtils.closeQuietly(srd);
        }
    }
}
