package com.meituan.snare;

import android.content.Context;

import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.sankuai.common.utils.ProcessUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * What Snare catches and what it writes into a crash report. Every setter returns this config so
 * the settings can be chained.
 */
public class SnareConfig {

    boolean javaCrashEnabled;
    boolean nativeCrashEnabled;
    boolean anrEnabled;
    boolean dumpDetailInfo;
    boolean dumpFds;
    boolean dumpElfHash;
    boolean dumpMemoryMap;
    boolean dumpOtherThreads;
    int dumpOtherThreadsCountMax;
    int logcatLines;
    boolean storeStderr;
    boolean storeThreadInfo;
    boolean dumpFdInfo;
    boolean storeMemoryInfo;
    /** The name of the process the config is made in. */
    final String processName = ProcessUtils.getCurrentProcessName();
    /** Patterns of the thread names whose stacks a crash report holds; null for all threads. */
    String[] otherThreadsFilter;
    private String apkHash;

    /**
     * MD5 of the installed APK, read once; null when it can't be read.
     */
    synchronized String getApkHash() {
        if (apkHash == null) {
            Context context = ContextProvider.getInstance().getContext();
            if (context == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(context.getApplicationInfo().sourceDir)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    md5.update(buffer, 0, count);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : md5.digest()) {
                    sb.append(String.format("%02x", b));
                }
                apkHash = sb.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return apkHash;
    }

    public SnareConfig enableJavaCrash() {
        javaCrashEnabled = true;
        return this;
    }

    public SnareConfig enableNativeCrash() {
        nativeCrashEnabled = true;
        return this;
    }

    public SnareConfig enableAnr() {
        anrEnabled = true;
        return this;
    }

    /**
     * Writes the full detail block (times, process, device) into each report.
     */
    public SnareConfig dumpDetailInfo() {
        dumpDetailInfo = true;
        return this;
    }

    /**
     * Writes only the crash itself into each report.
     */
    public SnareConfig dumpBriefInfo() {
        dumpDetailInfo = false;
        return this;
    }

    public SnareConfig setDumpFds(boolean dump) {
        dumpFds = dump;
        return this;
    }

    public SnareConfig setLogcatLines(int lines) {
        logcatLines = lines;
        return this;
    }

    public SnareConfig setDumpElfHash(boolean dump) {
        dumpElfHash = dump;
        return this;
    }

    public SnareConfig setDumpMemoryMap(boolean dump) {
        dumpMemoryMap = dump;
        return this;
    }

    public SnareConfig setDumpOtherThreads(boolean dump) {
        dumpOtherThreads = dump;
        return this;
    }

    public SnareConfig setDumpOtherThreadsCountMax(int max) {
        dumpOtherThreadsCountMax = max;
        return this;
    }

    public SnareConfig storeStderr() {
        storeStderr = true;
        return this;
    }

    public SnareConfig storeThreadInfo() {
        storeThreadInfo = true;
        return this;
    }

    public SnareConfig storeFdInfo() {
        dumpFdInfo = true;
        return this;
    }

    public SnareConfig storeMemoryInfo() {
        storeMemoryInfo = true;
        return this;
    }
}
