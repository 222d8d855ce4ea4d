/*
 * Declares one no-argument callback, onWitness, for implementers to provide.
 */
package com.sankuai.android.spawn.base;

public interface Witness {

    void onWitness();
}
