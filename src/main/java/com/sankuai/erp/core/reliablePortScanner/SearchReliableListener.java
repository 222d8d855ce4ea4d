/*
 * Callback PortScanService implements to take a record and probe its host.
 */
package com.sankuai.erp.core.reliablePortScanner;

import com.sankuai.erp.core.bean.SearchPrintTO;

/**
 * 描述：端口扫描监听
 */
public interface SearchReliableListener {
    void onSearchPrint(SearchPrintTO reliablePrint);
}
