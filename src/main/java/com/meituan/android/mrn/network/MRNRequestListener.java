package com.meituan.android.mrn.network;

/**
 * A listener of MRN's request module, registered per module or found by name in the ServiceLoader
 * table (MRNRequestListenerManager); the request module that tells it is absent, so no member of it
 * is called.
 */
public interface MRNRequestListener {
}
