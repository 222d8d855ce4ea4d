/*
 * Single-method callback asking its owner to clear its set of searched NSD printers.
 */
package com.sankuai.erp.core;

public interface OnSearchedNsdSetClearListener {
    void clear();
}
