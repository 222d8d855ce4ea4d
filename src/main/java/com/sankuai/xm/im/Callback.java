package com.sankuai.xm.im;

/**
 * The IM module's result callback.
 */
public interface Callback<T> extends com.sankuai.xm.base.callback.Callback<T> {
}
