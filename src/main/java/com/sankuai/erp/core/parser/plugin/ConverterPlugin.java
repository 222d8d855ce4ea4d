/*
 * One pipeline step, applied to receipt data together with the print parameters.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.PrintReceiptParams;

// SDK插件
public interface ConverterPlugin<T> {
    void apply(T data, PrintReceiptParams printReceiptParams) throws Exception;
}
