/*
 * Computes this process's CPU usage from /proc files on devices below API 26 by comparing two
 * successive readings. readCpuUsage reads the aggregate first line of /proc/stat and the process
 * line of /proc/self/stat. computeCpuUsage then turns the change in both since the previous call
 * into a whole-number percent.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.cpu;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class NaviCpuUsageProviderV25 {

    private long lastTotalTime = 0;//上次采样的CPU总时间
    private long lastProcessTime = 0;//上一次采样计算得到的进程cpu时间

    //计算CPU使用率的函数
    private long computeCpuUsage(String cpuInfos, String pidCpuInfos) {

        String[] cpuInfoArray = cpuInfos.split(" ");

        // Splitting on single spaces leaves an empty token after the label, because /proc/stat
        // pads "cpu" with two spaces, so the time values start at index 2.
        if (cpuInfoArray.length < 9) {
            return -1;//取到具体cpu相关值的数据长度为9
        }
        // /proc/stat 首行各项时间之和
        long totalCpuTime = Long.parseLong(cpuInfoArray[2]) + Long.parseLong(cpuInfoArray[3]) + Long.parseLong(cpuInfoArray[4])
                + Long.parseLong(cpuInfoArray[5]) + Long.parseLong(cpuInfoArray[6]) + Long.parseLong(cpuInfoArray[7])
                + Long.parseLong(cpuInfoArray[8]);

        String[] pidCpuInfoList = pidCpuInfos.split(" ");

        if (pidCpuInfoList.length < 17) {
            return -1;//取到进程cpu相关值的数据长度至少为17
        }
        // Indices 13 to 16 are the process's user and system times plus its waited-for children's
        // user and system times, in the same clock ticks as the totals.
        long appCpuTime = Long.parseLong(pidCpuInfoList[13]) + Long.parseLong(pidCpuInfoList[14])
                + Long.parseLong(pidCpuInfoList[15]) + Long.parseLong(pidCpuInfoList[16]);

        long cpuUsage = 0;

        if (lastTotalTime != 0) {

            long totalTimeDivert = totalCpuTime - lastTotalTime;

            if (totalTimeDivert > 0) {
                // Integer percent of the total change taken by this process, e.g. 150 of 1000
                // ticks gives 15. The first call returns 0 because no baseline exists yet.
                cpuUsage = ((appCpuTime - lastProcessTime) * 100L) / totalTimeDivert;

            } else {
                cpuUsage = -1;
            }
        }

        lastTotalTime = totalCpuTime;
        lastProcessTime = appCpuTime;

        return cpuUsage;
    }

    public double readCpuUsage() {

        BufferedReader cpuReader = null;

        BufferedReader pidCpuReader = null;

        try {
            cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);

            String cpuInfos = null;

            if ((cpuInfos = cpuReader.readLine()) != null) {

                pidCpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/stat")), 1000);

                double result = computeCpuUsage(cpuInfos, pidCpuReader.readLine());

                return result;
            }

        } catch (Throwable t) {

        } finally {
            AppProxy.closeIO(cpuReader);
            AppProxy.closeIO(pidCpuReader);
        }

        return -1;
    }
}
