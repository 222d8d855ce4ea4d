package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.SearchPrintTO;

/**
 * 发现打印机监听回调
 */
public interface OnPrinterSearchListener {

    /**
     * 发现打印机回调
     *
     * @param printer 发现的打印机
     */
    void onSearch(SearchPrintTO printer);

    /**
     * 扫描完成回调
     */
    void onFinish();
}
