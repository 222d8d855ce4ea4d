/*
 * Pairs a cleanMap action with a long getCleanableBytes figure.
 */
package com.meituan.android.cipstorage;

public interface ICIPMapCleaner {

    void cleanMap();

    long getCleanableBytes();
}
