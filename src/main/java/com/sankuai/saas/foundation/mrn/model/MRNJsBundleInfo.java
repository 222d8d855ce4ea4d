package com.sankuai.saas.foundation.mrn.model;

/**
 * Version, timestamp, type and manual-stop flag of a JS bundle.
 */
public interface MRNJsBundleInfo {
    String getVersion();

    long getTimeStamp();

    int getBundleType();

    boolean isManualStopLoading();
}
