/*
 * Supplies the process CPU figures that the CPU sampler records. getCpuUsage picks a usage reader
 * by Android version, and getCpuThreads runs top once to list this process's busiest threads. Both
 * report percentages divided by the core count from AppProxy, so each value is a share of the
 * whole device.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.cpu;

import android.os.Build;

import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviEvent;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**封装cpu使用率和 Cpu 线程占用信息
 * 使用率、线程的单位都是百分比
 * */
public class NaviCpuProvider {

    /**
     * Each reader keeps its previous reading in fields, so these instances must live as long as
     * this provider for the deltas to work.
     */
    private final NaviCpuUsageProviderV25 cpuUsageV25Provider = new NaviCpuUsageProviderV25();
    private final NaviCpuUsageProviderV26 cpuUsageV26Provider = new NaviCpuUsageProviderV26();


    /**
     * 获取 Cpu 使用率
     *
     * @return Cpu 使用率
     */
    public double getCpuUsage() {
        // Below API 26 usage comes from /proc/stat deltas; from API 26 on, the top-based reader
        // with its elapsed-CPU-time fallback is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return cpuUsageV25Provider.readCpuUsage();
        }
        return cpuUsageV26Provider.getCpuUsage();
    }

    /**
     * 获取当前 APP 线程占用信息，使用 TOP 命令获取
     * @return 线程占用列表
     */
    public List<NaviEvent.NaviCpuThread> getCpuThreads() {

        BufferedReader bufferedReader = null;
        Process process = null;

        try {
            int pid = android.os.Process.myPid();

            // Runs top once in batch mode for this pid with one row per thread, showing at most
            // ten entries; the output is parsed by whitespace columns below.
            String cmd = "top -b -n 1 -H -m 10 -O PID -p " + pid;

            process = Runtime.getRuntime().exec(cmd);

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            List<NaviEvent.NaviCpuThread> cputhreads = new ArrayList<>();

            while ((line = bufferedReader.readLine()) != null) {
                // 只去处理有 pid 的线程
                if (line.contains(String.valueOf(android.os.Process.myPid()))) {
                    // 去掉多余的空格
                    String reline = line.trim();

                    NaviEvent.NaviCpuThread cputhread = new NaviEvent.NaviCpuThread();

                    final String[] items = reline.split("\\s+");

                    try {
                        // Column 3 holds the thread's CPU percent, e.g. 40 on an 8-core device
                        // becomes 5.0. Rows that don't parse are skipped, but a row with fewer
                        // than seven columns throws at items[6], and the outer catch then returns
                        // null for the whole list.
                        cputhread.cpu = Double.parseDouble(items[3]) / AppProxy.getNumOfCores();//%CPU
                    } catch (Throwable t) {
                        continue;
                    }
                    cputhread.name = items[6];//THREAD 线程名称
                    cputhread.originLine = reline;
                    cputhreads.add(cputhread);
                }
            }
            return cputhreads;

        } catch (Throwable t) {
            return null;

        } finally {
            AppProxy.closeIO(bufferedReader);
            if (process != null) {
                process.destroy();
            }
        }
    }
}
