package com.meituan.android.mtv8.app;

/** Resource
 *
 */
public final class R {
    private R() { }//prevent instantiation
}
