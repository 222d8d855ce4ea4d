package com.meituan.android.mrn.component.list.event;

/**
 * A view inside a list row that takes the touches its list's touch dispatcher hands on.
 */
public interface MTouchableInterface {
}
