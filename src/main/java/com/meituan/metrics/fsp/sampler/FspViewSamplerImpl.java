/*
 * View sampler contract: set config and callback, start on an activity with a bean, stop to take
 * the bean back, and snapshot or compare scroll state.
 */
package com.meituan.metrics.fsp.sampler;

import android.app.Activity;

import com.meituan.metrics.fsp.FspBean;
import com.meituan.metrics.fsp.FspConfig;

public interface FspViewSamplerImpl {
    void setConfig(FspConfig config);
    void setCallBack(FspViewSamplerCallBack callBack);

    // 开始测量
    void start(Activity activity, FspBean bean);
    // 结束测量
    FspBean stop(int reason);

    FspBean findBean(Activity activity, long blockUntil);

    void saveScrollState();
    boolean hasScrollChanged();
}
