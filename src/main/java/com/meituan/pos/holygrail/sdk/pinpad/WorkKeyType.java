/*
 * Integer codes for the three work key kinds: pin 1, mac 2, data 3.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

public class WorkKeyType {
    public static final int dataKey = 3;
    public static final int macKey = 2;
    public static final int pinKey = 1;
}
