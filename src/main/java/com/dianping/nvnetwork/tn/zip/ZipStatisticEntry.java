/*
 * Holds one encoder's byte counts: the size it was given and the size it produced.
 */
package com.dianping.nvnetwork.tn.zip;

public final class ZipStatisticEntry {

    public final int inputBytes;
    public final int outputBytes;

    public ZipStatisticEntry(final int inputSize, final int outputSize) {
        this.inputBytes = inputSize;
        this.outputBytes = outputSize;
    }
}
