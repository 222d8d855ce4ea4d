package com.meituan.snare;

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
