package com.meituan.android.mrn.msi;

/**
 * How long one step of loading dynamic props took (a config file read or one MSI call), for the
 * cost report.
 */
public class MRNMsiApiStepInfo {
    public String name;
    public String scope;
    public long startTime;
    public long cost;

    public MRNMsiApiStepInfo(String name, String scope) {
        this.name = name;
        this.scope = scope;
    }
}
