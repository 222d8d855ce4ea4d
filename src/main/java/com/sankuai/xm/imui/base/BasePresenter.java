package com.sankuai.xm.imui.base;

/**
 * A screen's presenter; destroy lets go of the view when the screen goes.
 */
public interface BasePresenter {
    void destroy();
}
