/*
 * Callback receiving a selected page index with the reason it was selected.
 */
package com.dianping.picassomodule.widget.scroll.pager

internal interface OnPageSelectedListener {
    fun onPageSelected(pos: Int, reason: PageSelectReason)
}
