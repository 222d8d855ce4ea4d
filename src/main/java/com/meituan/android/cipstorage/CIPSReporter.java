package com.meituan.android.cipstorage;

import com.meituan.android.cipstorage.utils.Logger;

import java.util.Map;

/**
 * The reporter that {@link CIPSMEnvironment} installs when the app gives none: each report is
 * written to the storage log.
 */
class CIPSReporter implements ICIPReporter {

    private static final String TAG = "CIPSReporter";

    @Override
    public void reportValue(String category, String channel, double size, Map<String, Object> attributes,
                            boolean adjustVolume, String reportChannel, String details) {
        Logger.getInstance().logJoined(TAG, category, channel, size, attributes, details);
    }

    @Override
    public void reportCount(String category, String channel, long size, Map<String, Object> attributes,
                            boolean adjustVolume) {
        Logger.getInstance().logJoined(TAG, category, channel, size, attributes);
    }

    @Override
    public void reportWithWindow(String category, String channel, long window, Map<String, Object> attributes,
                                 boolean success, String size, String zombie) {
        Logger.getInstance().logJoined(TAG, category, channel, window, attributes);
    }

    @Override
    public void reportRecord(String category, String channel, long size, Map<String, Object> attributes) {
        Logger.getInstance().logJoined(TAG, category, channel, size, attributes);
    }
}
