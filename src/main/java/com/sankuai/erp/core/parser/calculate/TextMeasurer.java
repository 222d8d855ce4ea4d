package com.sankuai.erp.core.parser.calculate;

import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintMeasurementData;

/**
 * 文本测量规则
 */
public interface TextMeasurer {
    /**
     * Interface constant, implicitly public static final, shared by every measurer.
     */
    int DEFAULT_VALUE = 6;

    /**
     * 测量文本的宽高
     *
     * @param text      字符串
     * @param printFont 字体
     * @return 测量器数据
     */
    PrintMeasurementData measure(String text, PrintFont printFont);
}
