/*
 * Reads memory figures for the current process. Virtual size is parsed from the first field of
 * /proc/<pid>/statm and multiplied by 4, which treats each page as 4 KB. Memory usage is delegated
 * to the metricx ProcessUtil. The two stub methods return -1.
 */
package com.meituan.crashreporter.util;

import android.content.Context;
import android.os.Process;

import com.meituan.crashreporter.CrashReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class ProcessUtil {

    /**
     * Returns -1 when the statm file is missing or any read or parse step throws, 0 when the file
     * has no first line, and otherwise the first field times 4.
     */
    public static int getVmSizeKb() {
        FileInputStream inStream = null;
        BufferedReader reader = null;
        String line = null;
        int result = 0;
        try {
            File file = new File("/proc/" + Process.myPid() + "/statm");
            if (!file.exists()) {
                return -1;
            }
            inStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inStream));
            line = reader.readLine();
            if (line != null) {
                if (CrashReporter.debugEnabled) {
                    System.out.println("vmSize info: " + line);
                }
                // Fields in statm are space separated, and field 0 is the total program size in
                // pages, so a line starting "51200 " gives 51200 * 4 = 204800 KB.
                String[] vmSources = line.split(" ");
                String vmSize = vmSources[0];
                result = Integer.parseInt(vmSize) * 4;   //vss * 4 K
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close be attempted; close errors are only printed.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * @deprecated Always returns -1.
     */
    @Deprecated
    public static int getStubValue() {
        return -1;
    }

    /**
     * @deprecated Always returns -1.
     */
    @Deprecated
    public static int getStubValueWithContext(Context stubArg) {
        return -1;
    }

    @Deprecated
    public static int getMemoryUsage() {
        return com.meituan.android.common.metricx.utils.ProcessUtil.getMemoryUsage(Process.myPid());
    }
}
