/*
 * A single-method callback that receives the detected printer as a SearchPrintTO.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.SearchPrintTO;

/**
 * 即插即用打印机监听：有打印机插入并被识别时回调
 */
public interface OnPrinterPlugAndPlayListener {
    void onPlugAndPlay(SearchPrintTO printer);
}
