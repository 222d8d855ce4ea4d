/*
 * Scroll callbacks for cell manager features, carrying RecyclerView's scroll offsets and scroll
 * state changes.
 */
package com.dianping.shield.manager.feature

import androidx.recyclerview.widget.RecyclerView

interface CellManagerScrollListenerInterface {
    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)

    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
}
