/*
 * Callback for receiving one discovered printer described as a NetworkPrintInfo.
 */
package com.sankuai.erp.core.reliablePortScanner;

import com.sankuai.erp.core.nsd.NetworkPrintInfo;

/**
 * 描述：高可用打印机发现监听
 */
public interface ReliablePrinterListener {
    void onReliablePrinterFound(NetworkPrintInfo printer);
}
