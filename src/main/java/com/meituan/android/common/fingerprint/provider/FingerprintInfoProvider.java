/*
 * Declares the values a host supplies to fingerprint collection: identifiers such as source, key,
 * business, UUID and push token, plus a timestamp, location and accelerometer readings.
 */
package com.meituan.android.common.fingerprint.provider;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;

import java.util.List;

public interface FingerprintInfoProvider {

    String source();

    String key();

    String business();

    String dpid();

    String getUUID();

    String getChannel();

    String getPushToken();

    long getTimestamp();

    String getMagicNumber();

    LocationInfo getLocationInfo();

    List<AccelerometerInfo> getAccelerometerInfos();
}
