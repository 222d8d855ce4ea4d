package com.meituan.passport.pojo.request;

import android.text.TextUtils;

/**
 * A request of one value, such as a ticket; it must not be empty.
 */
public class OneParam<T> extends BaseParams {
    public Param<T> param;

    public OneParam(T value) {
        param = new Param<>(value);
    }

    @Override
    public boolean isValid() {
        T value = param.getValue();
        return value != null && !(value instanceof CharSequence && TextUtils.isEmpty((CharSequence) value));
    }
}
