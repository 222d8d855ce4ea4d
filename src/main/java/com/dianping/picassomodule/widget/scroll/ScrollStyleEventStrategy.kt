/*
 * Declares the settings and lookups a scroll style implementation must offer: setters for item
 * count, selection, gallery and loop mode, orientation, heights, gaps, padding, autoplay and grid
 * size. It also has reads of itemCount, selectedIndex and contentRect, plus functions that map
 * between item positions and views.
 */
package com.dianping.picassomodule.widget.scroll

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener

internal interface ScrollStyleEventStrategy {
    fun setItemCount(itemCount: Int)
    fun setSelectedIndex(index: Int)

    fun findItemView(itemPosition: Int): View?
    val elementChildCount: Int

    val itemCount: Int
    val selectedIndex: Int
    fun setGallery(gallery: Boolean)
    fun setLoop(loop: Boolean)
    fun setGalleryGap(galleryGap: Int)
    fun setVertical(vertical: Boolean)
    fun setItemHeights(autoHeight: Boolean, heights: List<Int>?)
    fun setGaps(columnGap: Int, rowGap: Int)
    fun setAutoPlay(autoPlay: Boolean, autoPlayInterval: Int)
    val contentRect: Rect
    fun setPadding(paddingLeft: Int, paddingRight: Int, paddingTop: Int, paddingBottom: Int)
    fun setAdapter(mScrollAdapter: ScrollView.ScrollAdapter)
    fun setOnItemClickListener(mItemClickListener: OnItemClickListener)
    /**
     * Both arguments are nullable, so each implementation has to pick the position it returns when
     * either is missing.
     */
    fun getViewPosition(child: View?, parent: RecyclerView?): Int
    fun getItemView(position: Int): View
    fun setHasAttachView(hasAttachView: Boolean)
    fun setScrollEnable(scrollEnable: Boolean)
    fun setOnPageSelectedListener(listener: OnPageSelectedListener)
    fun setGridSize(rowSize: Int, colSize: Int)
}
