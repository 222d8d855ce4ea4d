package com.meituan.android.mrn.component.list.item;

/**
 * Marks a list row view that is the list's header or footer (it spans all columns of a grid).
 */
public interface HeaderOrFooter {
}
