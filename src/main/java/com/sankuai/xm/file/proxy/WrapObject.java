/*
 * Holds one mutable value of any type; it stays null until one is given.
 */
package com.sankuai.xm.file.proxy;

public class WrapObject<T> {
    private T value = null;

    public WrapObject() {
    }

    public WrapObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
