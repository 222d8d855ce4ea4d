/*
 * Holds the view a presenter drives from construction until destroy() clears it, so getView()
 * returns null afterwards.
 */
package com.sankuai.xm.imui.base;

/**
 * Presenter基类，包括view的生命周期管理
 *
 * @param <V> 对应地View层
 */
public abstract class AbsBasePresenter<V> implements BasePresenter {
    protected V view;

    public AbsBasePresenter(V view) {
        this.view = view;
    }

    @Override
    public void destroy() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
