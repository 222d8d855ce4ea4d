package com.meituan.android.cipstorage;

import android.text.TextUtils;

import com.meituan.android.cipstorage.utils.CIPSMetricsUtil;

public class PreDownloadStrategyInstance {

    private final CIPStorageCenter storage;

    private static class Holder {
        static final PreDownloadStrategyInstance INSTANCE = new PreDownloadStrategyInstance();
    }
    private PreDownloadStrategyInstance() {
        storage = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "preDownloadStrategy", 2);
    }

    public static PreDownloadStrategyInstance getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns true only while still inside the expDays window since the stored time. The first
     * call, or a call after the window has expired, stores now and returns false. For example,
     * with expDays 3 and a stored time of day 0: day 2 gives true, while day 4 resets the time and
     * gives false.
     */
    private boolean isWithinLimitAndRecord(int expDays, String tag) {
        long latestTimeStamp = storage.getLong(tag, 0L);
        long current = System.currentTimeMillis();
        if (latestTimeStamp == 0L || CIPSMetricsUtil.daysBetween(latestTimeStamp, current) > expDays) {
            storage.setLong(tag, current);
            return false;
        }
        return true;
    }

    public boolean shouldPreDownload(int appID, String tag) {
        CIPSCleanExperiment.PreDownLoadConfig config = CIPSCleanExperiment.getPreDownLoadConfig(appID);
        if (config == null || TextUtils.isEmpty(config.type)) {
            return false;
        }
        // True means no pre-download: "p0" always gives true; "p1" gives true inside the tag's
        // window after its first call. Any other type gives false.
        switch (config.type) {
            case "p0":
                return true;
            case "p1":
                return isWithinLimitAndRecord(config.duration, tag);
            default:
                return false;
        }
    }

    public boolean shouldPreDownloadByConfig(ICIPSStrategyController.PreDownloadConfig config, String tag) {
        // True means no pre-download: a negative priority gives false; 0 always gives true; a
        // positive value is the window in days.
        if (config == null || config.getPriority() < 0) {
            return false;
        }
        if (config.getPriority() == 0) {
            return true;
        }
        return isWithinLimitAndRecord(config.getPriority(), tag);
    }

    public void clear() {
        storage.removeChannelObject();
    }
}
