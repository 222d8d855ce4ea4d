package com.android.scancenter.scan.setting;

import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.fliter.FilterResult;

/**
 * One scan request: its type (3 a batch scan, 2 a low-latency scan), the caller's tag, how long it
 * runs and which devices it takes, and how its results are dispatched. Requests are keyed by
 * identity, so the same request started twice is a repeat.
 */
public class ScanSetting {

    private final int scanType;
    private final int scanMode;
    private final String tag;
    private final ScanConfig scanConfig;
    private final BatchSetting batchSetting;
    private final ScanCallBackSetting callBackSetting;
    /** The privacy token the request was checked with; its adapter is kept under this tag. */
    private String token;

    public ScanSetting(int scanType, int scanMode, String tag, ScanConfig scanConfig, BatchSetting batchSetting, ScanCallBackSetting callBackSetting) {
        this.scanType = scanType;
        this.scanMode = scanMode;
        this.tag = tag;
        this.scanConfig = scanConfig;
        this.batchSetting = batchSetting;
        this.callBackSetting = callBackSetting;
    }

    public int getScanType() {
        return scanType;
    }

    public int getScanMode() {
        return scanMode;
    }

    public String getTag() {
        return tag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdapterTag() {
        return token;
    }

    public ScanConfig getScanConfig() {
        return scanConfig;
    }

    public BatchSetting getBatchSetting() {
        return batchSetting;
    }

    public ScanCallBackSetting getCallBackSetting() {
        return callBackSetting;
    }

    /** A filter decides for each device found: null drops it, else it is delivered. */
    public interface DeviceFilter {
        FilterResult<BleDevice> accept(BleDevice device);
    }

    public static class ScanConfig {
        private final long scanDuration;
        private final DeviceFilter deviceFilter;

        /** A duration of 0 or less runs until stopped. */
        public ScanConfig(long scanDuration, DeviceFilter deviceFilter) {
            this.scanDuration = scanDuration;
            this.deviceFilter = deviceFilter;
        }

        public long getScanDuration() {
            return scanDuration;
        }

        public DeviceFilter getDeviceFilter() {
            return deviceFilter;
        }
    }

    public static class BatchSetting {
        private final boolean forceEnabled;
        private final long reportDelay;

        public BatchSetting(boolean forceEnabled, long reportDelay) {
            this.forceEnabled = forceEnabled;
            this.reportDelay = reportDelay;
        }

        public boolean isForceEnabled() {
            return forceEnabled;
        }

        public long getReportDelay() {
            return reportDelay;
        }
    }

    public static class ScanCallBackSetting {
        private final int callbackType;
        private final int cacheSize;
        private final boolean notifyMain;
        private final boolean removeRepeat;

        public ScanCallBackSetting(int callbackType, int cacheSize, boolean notifyMain, boolean removeRepeat) {
            this.callbackType = callbackType;
            this.cacheSize = cacheSize;
            this.notifyMain = notifyMain;
            this.removeRepeat = removeRepeat;
        }

        public int getCallbackType() {
            return callbackType;
        }

        public int getCacheSize() {
            return cacheSize;
        }

        public boolean isNotifyMain() {
            return notifyMain;
        }

        public boolean isRemoveRepeat() {
            return removeRepeat;
        }
    }
}
