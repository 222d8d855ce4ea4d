package com.sankuai.xm.base.tinyorm;

/** A value that a task run on the database's thread hands back to its caller. */
public class ResultValue<T> {
    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
