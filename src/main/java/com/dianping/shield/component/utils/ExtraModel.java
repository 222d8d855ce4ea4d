/*
 * Plain mutable holder for four public int values: left, top, right and bottom.
 */
package com.dianping.shield.component.utils;

public class ExtraModel {

    public int left;
    public int top;
    public int right;
    public int bottom;
}
