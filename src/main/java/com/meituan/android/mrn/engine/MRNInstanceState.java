package com.meituan.android.mrn.engine;

/**
 * Where an MRN instance is in its life: its React context is being built, it is ready for a page,
 * a page shows it, or it has been destroyed.
 */
public enum MRNInstanceState {
    PENDING,
    READY,
    USED,
    DESTROYED
}
