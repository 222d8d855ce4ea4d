package com.meituan.passport.pojo.request;

/**
 * One value of a request, as a form sets it.
 */
public class Param<T> {
    private T value;

    public Param() {
    }

    public Param(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
