package com.meituan.met.mercury.load.core;

/**
 * Where a loader may take a resource from.
 */
public enum DDLoadStrategy {
    /** Only from the delivery service. */
    NET_ONLY,
    /** The copy on this device if there is one, else from the delivery service. */
    LOCAL_FIRST,
    /** Only the copy on this device. */
    LOCAL_ONLY,
    /** Download a resource the delivery service has listed. */
    LOCAL_DOWNLOAD
}
