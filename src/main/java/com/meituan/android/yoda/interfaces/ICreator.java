/*
 * A factory that builds a T and reports a string tag and an int type.
 */
package com.meituan.android.yoda.interfaces;

public interface ICreator<T> {
    String getTag();
    int getType();
    T create();
}
