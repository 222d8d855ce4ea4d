package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintReceiptParams;

/**
 * <p>
 * <label解析器>
 */
public interface LabelParser<R, T> {
    /**
     * 解析标签
     */
    R parseElement(T label, PrintReceiptParams params);

    /**
     * 当前解析器支持的标签
     */
    String id();
}
