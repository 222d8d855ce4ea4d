/*
 * Bundles one Wi-Fi scan with an optional cached location. The constructor and setScanResults both
 * copy the given list into an owned list, treating null or empty as empty. getScanResults hands
 * back that owned list itself, so edits by the caller change this object.
 */
package com.meituan.android.common.locate.wifi;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.locate.provider.LocationCacheProvider;

import java.util.ArrayList;
import java.util.List;

public class WifiScanData {

    private LocationCacheProvider.CachedLocation location;
    private final List<ScanResult> scanResults = new ArrayList<>();

    public WifiScanData(@Nullable List<ScanResult> scanResults) {
        if (scanResults != null && scanResults.size() > 0) {
            this.scanResults.addAll(scanResults);
        }
    }

    public LocationCacheProvider.CachedLocation getLocation() {
        return location;
    }

    public void setLocation(LocationCacheProvider.CachedLocation location) {
        this.location = location;
    }

    /**
     * Clears first, so a null or empty argument leaves no stale results from an earlier scan.
     */
    public void setScanResults(@Nullable List<ScanResult> scanResults) {
        this.scanResults.clear();
        if (scanResults != null && scanResults.size() > 0) {
            this.scanResults.addAll(scanResults);
        }
    }

    @NonNull
    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    public boolean isEmpty() {
        return scanResults.size() == 0;
    }

    public int size() {
        return scanResults.size();
    }

}
