package com.sankuai.erp.core.nsd;

/**
 * A lost printer is reported by its puid alone, not by a full NetworkPrintInfo.
 */
public interface NsdPrinterListener {
    /**
     * 网络打印机发现回调
     *
     * @param networkPrintInfo {@link NetworkPrintInfo}
     */
    void onPrinterFound(NetworkPrintInfo networkPrintInfo);

    /**
     * 网络打印机丢失
     *
     * @param puid puid
     */
    void onPrinterNotFound(String puid);
}
