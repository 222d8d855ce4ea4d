/*
 * Holds byte-size multipliers and a fixed version string.
 */
package com.meituan.android.mrn.common;

public class MRNConstants
{
    /**
     * 1024 * 1024 gives 1048576 bytes.
     */
    public static final int BYTES_PER_MB = 1024 * 1024;
    public static final int BYTES_PER_KB = 1024;
    public static final String VERSION = "0.63.3";
}
