package com.meituan.met.mercury.load.bean;

import androidx.annotation.Keep;

/**
 * One extra key/value parameter sent with a load request.
 */
@Keep
public class ExtraParamsBean {
    public String key;
    public Object value;

    public ExtraParamsBean(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
