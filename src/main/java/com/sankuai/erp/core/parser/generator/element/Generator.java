package com.sankuai.erp.core.parser.generator.element;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.parser.generator.DataConverter;

/**
 * 指令生成器 T 为元素类型 计算元素
 */
public interface Generator<T extends CalculateElement> {

    /**
     * 标签名字
     */
    String getTagName();

    /**
     * 生成元素
     *
     * @param element   计算元素
     * @param converter 数据转换器
     */
    void generate(T element, DataConverter<?> converter);


}
