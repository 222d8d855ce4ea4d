package com.sankuai.xm.imui.base;

/**
 * View层基类
 *
 * @param <T> 展示的数据
 */
public interface BaseView<T> {

    /**
     * Renders the given data, where T is the type this view shows.
     */
    void showData(T t);

}
