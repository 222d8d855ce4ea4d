/*
 * Contract for a custom desensitizer that reports its result through the callback.
 */
package com.sankuai.xm.im.desensitization;

import com.sankuai.xm.im.Callback;

/**
 * 自定义脱敏处理器
 */
public interface DesensitizationProvider<A, B> {

    void desensitize(A info, B params, Callback<A> callback);
}
