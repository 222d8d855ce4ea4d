/*
 * Generic holder whose one public field carries a response payload of type T.
 */
package com.meituan.sankuai.navisdk.tbt.model.response;

import androidx.annotation.Keep;

@Keep
public class BaseResponse<T> {
    public T data;
}
