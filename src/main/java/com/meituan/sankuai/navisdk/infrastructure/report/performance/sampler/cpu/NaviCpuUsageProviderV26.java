/*
 * Measures this process's CPU percent on API 26 and later, preferring a one-shot top reading and
 * falling back to a delta of process CPU time over uptime. The fallback keeps its last reading in
 * fields, so it yields 0 on its first call and a value only from the second call on.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.cpu;

import android.os.SystemClock;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NaviCpuUsageProviderV26 {
    private long lastUptimeMillis = 0;//上次采样时间（从开机到现在的时间）
    private long lastElapsedCpuTime = 0;//上一次采样计算得到的cpu时间

    /**
     * 基于 Process.getElapsedCpuTime 计算 CPU 使用率
     * @return CPU使用率
     */
    private double computeElapsedCpuUsage() {

        long uptimeMillis = SystemClock.uptimeMillis();

        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();

        double cpuUsage = 0;

        if (lastUptimeMillis > 0) {
            long uptimeTimeDivert = uptimeMillis - lastUptimeMillis;
            // Wall time multiplied by cores gives the CPU time available, e.g. 2000 ms on 8 cores
            // is 16000 ms; 800 ms of process CPU then gives 5.0.
            long cpuCoreCount = uptimeTimeDivert * AppProxy.getNumOfCores();//时间差乘以CPU核数
            cpuUsage = (elapsedCpuTime - lastElapsedCpuTime) * 100.0F / cpuCoreCount;
        }

        lastUptimeMillis = uptimeMillis;
        lastElapsedCpuTime = elapsedCpuTime;

        return cpuUsage;
    }


    private double readTopCpuUsage() {

        BufferedReader bufferedReader = null;
        Process process = null;

        try {
            int pid = android.os.Process.myPid();

            String cmd = "top -n 1 -p " + pid;

            process = Runtime.getRuntime().exec(cmd);

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            while ((line = bufferedReader.readLine()) != null) {

                if (line.contains(String.valueOf(android.os.Process.myPid()))) {

                    int index = line.indexOf(String.valueOf(android.os.Process.myPid()));

                    // Starting the line at the pid drops any leading text, so column indices count
                    // from the pid column.
                    line = line.substring(index);

                    final String[] items = line.trim().split("\\s+");//按任意空白分割

                    if (items.length >= 12) {

                        // The ninth column from the pid is divided by the core count. Rows with
                        // fewer than twelve columns make the method return -1.
                        return Double.parseDouble(items[8]) / AppProxy.getNumOfCores();
                    }

                    // 只解析第一条包含 pid 的行
                    return -1;
                }
            }

        } catch (Throwable t) {

        } finally {
            AppProxy.closeIO(bufferedReader);
            if (process != null) {
                process.destroy();
            }
        }

        return -1;
    }

    public double getCpuUsage() {

        double cpuUsage = readTopCpuUsage();

        if (cpuUsage <= 0) {
            cpuUsage = computeElapsedCpuUsage();
        }

        return cpuUsage;
    }
}
