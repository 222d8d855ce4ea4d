package com.sankuai.erp.core.font;

/**
 * 外部要想获取字体的一个实现
 *
 */
public interface IFontFactory<T> {

    /**
     * 根据给定的路径来创建字体
     *
     * @param path 字体路径
     * @return 字体对象
     */
    T createFont(String path);
}
