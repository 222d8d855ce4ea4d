/*
 * Receives one scan outcome: a mode constant with its possibly null result list, or an error code.
 */
package com.meituan.banma.base.common.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiScanCallback {

    public void onScanResult(int scanMode, List<ScanResult> scanResultList);

    public void onError(int errorCode);
}
