package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.PrintJobWrapper;

/**
 * 控制数据转换器
 */
public interface ControlConverter<T> {
    /**
     * 开始时的控制数据
     *
     * @return 转换后的数据
     */
    T convertStart(PrintJobWrapper jobWrapper);

    /**
     * 结束时的控制数据
     *
     * @return 转换后的数据
     */
    T convertEnd(PrintJobWrapper jobWrapper);
}
