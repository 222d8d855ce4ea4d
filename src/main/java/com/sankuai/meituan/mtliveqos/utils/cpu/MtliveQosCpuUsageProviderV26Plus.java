/*
 * Reports this process's CPU usage by running top for the current pid and reading its %CPU column,
 * divided by the CPU count found once in the constructor. getProcessCpuRate reuses a reading for
 * two seconds and turns negative results into 0. The system-wide rate is reported as 0.
 */
package com.sankuai.meituan.mtliveqos.utils.cpu;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;

public class MtliveQosCpuUsageProviderV26Plus implements IMtliveQosCupUsedRate{
    private static final String TAG = "MtliveQosCpuUsageProvid";

    /**
     * Last value returned by getProcessCpuRate, reused while fewer than 2000 ms have passed since
     * lastUpdateTime.
     */
    private float cachedProcessCpuRate;
    private long lastUpdateTime;
    /**
     * countCpus never returns less than 1, so the division in readProcessCpuRate never divides by
     * zero.
     */
    private int cpuCount = 1;

    MtliveQosCpuUsageProviderV26Plus() {
        cpuCount = countCpus();
    }

    /**
     * 获取CPU核数
     *
     * @return 返回CPU核数
     */
    private int countCpus() {
        int cores;
        // 使用FileFilter来筛选出所有CPU设备文件
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String path = pathname.getName();
                // 判断是否以CPU开头，并且后面为数字
                if (path.startsWith("cpu")) {
                    // Index 3 skips the "cpu" prefix; any non-digit after it rejects the entry,
                    // while names like "cpu0" pass.
                    for (int i = 3; i < path.length(); i++) {
                        if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // 如果listFiles返回null，则返回1
        if (cpus == null) {
            cores = 1;
        } else {
            // 获取核心数
            cores = cpus.length;
            // An empty listing counts as one core, as does a null listing.
            if (cores == 0) {
                cores = 1;
            }
        }
        return cores;
    }

    @Override
    public float getSystemCpuRate(){
        return 0;
    }

    @Override
    public float getProcessCpuRate() {
        // With lastUpdateTime at 0 the first call always reads; later calls within 2000 ms skip
        // spawning top.
        if (System.currentTimeMillis() - lastUpdateTime < 2000) {
            return cachedProcessCpuRate;
        }
        float rate = readProcessCpuRate();
        // -1 means no usable top row; clamping keeps results non-negative, and the clamped 0 is
        // cached like any reading.
        if (rate < 0) {
            rate = 0;
        }
        cachedProcessCpuRate = rate;
        lastUpdateTime = System.currentTimeMillis();
        return rate;
    }

    private float readProcessCpuRate() {
        float processCpuUsage = 0.0f;
        BufferedReader br = null;
        Process process = null;
        try {
            int myPid = android.os.Process.myPid();
            process = Runtime.getRuntime().exec("top -n 1 -p " + myPid);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null && !line.contains(myPid + "")) ;
            if (line == null) return -1f;
            // Tokenize the line
            int pid_index = line.indexOf(String.valueOf(myPid));
            StringBuilder stringBuilder = new StringBuilder(line);
            // Cutting everything before the pid makes it the first token, so the fixed column
            // indexes below line up.
            stringBuilder.delete(0, pid_index);
            /**
             * pid(进程或线程Id)
             * USER(用户名--虚拟用户名)
             * PR(优先级)
             * NI(nice值。负值表示高优先级，正值表示低优先级)
             * VIRT(虚拟内存：任务所使用的虚拟内存大小)
             * RES(常驻内存：进程当前使用的未被换出的物理内存大小，RES=CODE+DATA。)
             * SHR(共享内存大小，单位kb)
             * S(进程状态)
             * %CPU(上次更新到现在的CPU时间占用百分比)
             * %MEM(进程使用的物理内存百分比)
             * TIME+(进程使用的CPU时间总计)
             * ARGS(命令行)
             */
            String[] processValues = stringBuilder.toString().trim().split("\\s+");
            // Index 8 is %CPU in the column order above. Example: %CPU 150 on 4 cores gives 37.5.
            if (processValues.length >= 12) {
                processCpuUsage = (float) (Double.parseDouble(processValues[8]) / cpuCount); // %CPU
            } else {
                return -1f;
            }
        } catch (IOException e) {
            Log.e(TAG, "getProcessCpuUsage: ", e);
            // An I/O failure yields 0, so it is cached as a normal reading.
            return 0.0f;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "getCpuProcessRate: ", e);
            }
            if (process != null) {
                process.destroy();
            }
        }
        return processCpuUsage;
    }

    private float parseSystemCpuRate(String cpuLoad) {
        float systemCpuLoad = -1;
        if (cpuLoad == null) {
            return systemCpuLoad;
        }

        String[] cpuInfos = cpuLoad.trim().split("\\s+");
        if (cpuInfos.length < 9) {
            return systemCpuLoad;

        }

        String sysCurTime = cpuInfos[0];
        String sysUserTime = cpuInfos[4];
        String[] sysCurTimeInfos = sysCurTime.split("%");
        String[] sysUserTimeInfos = sysUserTime.split("%");

        float sysCurValue;
        float sysUserValue;
        try {
            sysCurValue = Float.valueOf(sysCurTimeInfos[0]);
            sysUserValue = Float.valueOf(sysUserTimeInfos[0]);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentTimeSysCpuRate: ", e);
            return systemCpuLoad;
        }

        systemCpuLoad = (sysCurValue - sysUserValue) / sysCurValue;
        return systemCpuLoad;
    }
}
