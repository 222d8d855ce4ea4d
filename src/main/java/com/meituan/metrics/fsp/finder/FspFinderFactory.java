/*
 * Supplies the FSP finder; each call returns a new FspStableFinder.
 */
package com.meituan.metrics.fsp.finder;

public class FspFinderFactory {
    
    public static FspFinderImpl createFinder() {
        return new FspStableFinder();
    }
}
