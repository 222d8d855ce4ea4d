package com.sankuai.xm.imui.base;

/**
 * View层基类
 *
 * @param <T> 展示的数据
 */
public interface BaseView<T> {

    /**
     * The presenter that drives this view.
     */
    void setPresenter(T t);

}
