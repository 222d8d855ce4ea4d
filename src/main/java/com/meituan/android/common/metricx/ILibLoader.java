/*
 * Loads a native library by name; returning false or throwing makes init fail.
 */
package com.meituan.android.common.metricx;

public interface ILibLoader {
    boolean loadLibrary(String libName);
}
