package com.meituan.android.mtv8.v8_release;

/** Resource
* 
*/
public final class R {
    private R() { }//prevent instantiation
}
