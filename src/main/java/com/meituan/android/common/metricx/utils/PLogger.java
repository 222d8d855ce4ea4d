/*
 * Turns typed state reports into calls on an injected printer, each with a fixed tag. State-like
 * values (app, battery state, low-power mode, network type, page, thermal state) go in the first
 * section, while battery level, cpu and memory go in the second; the third section is always null.
 */
package com.meituan.android.common.metricx.utils;

/**
 * Logger that hands state records (app, battery, cpu, memory, network, page, thermal) to an {@link IPrinter}.
 */
public class PLogger {

    public interface IPrinter {
        void print(String tag, String section1, String section2, String section3);

        void printSimple(String bizName, String key, String value);
    }

    private IPrinter printer;


    /**
     * Package-private, so instances are created only within this package; a null printer fails on
     * the first log call.
     */
    PLogger(IPrinter printer) {
        this.printer = printer;
    }

    private void print(String tag, String section1, String section2) {
        this.printer.print(tag, section1, section2, null);
    }

    private void printWithTag(String tag, String section1, String section2, String section3) {
        this.printer.print(tag, section1, section2, section3);
    }

    public void logApp(String appState) {
        print("app", appState, null);
    }

    public void logBatteryLevel(String batteryLevel) {
        print("batteryLevel", null, batteryLevel);
    }

    public void logBatteryState(String state) {
        print("batteryState", state, null);
    }

    public void logCpu(String cpuInfo) {
        print("cpu", null, cpuInfo);
    }

    public void logLowPowerMode(boolean lowPowerModeEnable) {
        // The boolean is sent as "1" for enabled and "0" for disabled, since the printer takes
        // only strings.
        print("lowPowerMode", lowPowerModeEnable ? "1" : "0", null);
    }

    public void logMemory(String memoryInfo) {
        print("memory", null, memoryInfo);
    }

    public void logNetworkType(String networkType) {
        print("networkType", networkType, null);
    }

    public void logPage(String pageInfo) {
        print("page", pageInfo, null);
    }

    public void logThermalState(String state) {
        print("thermalState", state, null);
    }
}
