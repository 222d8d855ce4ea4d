/*
 * Pairs a string key, which tells which API the payload belongs to, with a typed request or
 * response value.
 */
package com.meituan.msi.bean;

/**
 * 进程间通信传递的数据
 */
public class IPCParam<T> {
    /**
     * 用来识别是那个API的数据
     */
    private String key;

    /**
     * API请求数据或者响应数据
     */
    private T value;

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
