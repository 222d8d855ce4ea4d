/*
 * Estimates the app's CPU usage by running top once for the current process and reading the usage
 * column from the line that contains the process ID. That figure is divided by the core count,
 * which the constructor finds once by listing the numbered cpu entries under
 * /sys/devices/system/cpu. The result is a whole-number string, or an empty string when nothing
 * matches or the command fails.
 */
package com.meituan.android.mrn.debug.websocket.message;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 获取CPU使用率
 */
public class CPUParameter implements BasicParameter {
    /**
     * Zero-based index of the usage column in a split top line; a matching line with fewer than
     * minTopColumns columns ends the search with no result.
     */
    private static final int cpuUsageColumn = 8;
    private static final int minTopColumns = 12;
    /**
     * Length of the "cpu" prefix; the characters after it must all be digits.
     */
    private static final int cpuPrefixLength = 3;

    private int cpuCount = 1;

    public CPUParameter() {
        cpuCount = countCpuCores();
    }

    @Override
    public String getValue() {
        // 获取 top 结果
        String cpuUsage = "";
        Process process = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1 -p " + android.os.Process.myPid());
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // 提取当前 App 的 CPU 使用率
                if (line.contains(android.os.Process.myPid() + "")) {
                    String[] params = line.trim().split("\\s+");
                    if (params.length < minTopColumns) {
                        break;
                    }
                    // 标准化，Android平台上返回的CPU使用率为整机的，业务中用到的是App使用率，因此这里需要除以 CPU 核数
                    cpuUsage = String.valueOf((int) Double.parseDouble(params[cpuUsageColumn]) / cpuCount);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(br);
            if (process != null) {
                process.destroy();
            }
        }
        return cpuUsage;
    }

    /**
     * The number of core can be determined by counting the number of
     * file named "/sys/devices/system/cpu/cpu%d" under "/sys/devices/system/cpu/".
     */
    private int countCpuCores() {
        File[] files = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                if (name.startsWith("cpu")) {
                    for (int i = cpuPrefixLength; i < name.length(); i++) {
                        if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        int coreNum = files.length;
        // At least one core is assumed, so getValue never divides by zero.
        if (coreNum == 0) {
            coreNum = 1;
        }
        return coreNum;
    }
}
