package com.meituan.android.mrn.debug.interfaces;

/**
 * The debug kit's manager, as the engine asks it.
 */
public interface IDebugManager {

    /** The local bundle server's host and port ("host:port"), or null when none is set. */
    String getDefaultDebugHost();
}
