/*
 * Gives LoopLayoutManager its own scrolling: a delta goes to fillEnd or fillStart, which attach
 * and lay out views past the last or first child and return how much of the delta can be consumed.
 * They wrap across the item range when looping is allowed. After the caller shifts the children,
 * recycleInvisibleViews detaches those that left view. The orientation helper is built lazily and
 * cached on the manager, and handleScrollStateChanged turns a settled scroll into a page
 * selection.
 */
package com.dianping.picassomodule.widget.scroll.pager

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Built from isVertical on the first call only; a later change to isVertical keeps the cached
 * helper.
 */
internal fun LoopLayoutManager.getOrientationHelper(): OrientationHelper {
    if (this.orientationHelper == null) {
        this.orientationHelper = if (this.isVertical)
            OrientationHelper.createVerticalHelper(this)
        else OrientationHelper.createHorizontalHelper(this)
    }
    return this.orientationHelper!!
}

/**
 * Every state is forwarded first. Only an idle state with children compares the snapped view's
 * position to currentPosition, so settling on item 3 while currentPosition is 2 stores 3 and
 * reports it once.
 */
internal fun LoopLayoutManager.handleScrollStateChanged(recyclerView:RecyclerView,newState:Int){
    this.dispatchScrollState(newState)
    if (newState != RecyclerView.SCROLL_STATE_IDLE || this.childCount <= 0) {
        return
    }
    val currentView = this.snapHelper.findSnapView(this)
    if(currentView != null){
        val newPosition = this.getPosition(currentView)
        if(newPosition >= 0 && this.currentPosition != newPosition) {
            this.currentPosition = newPosition
            this.dispatchPageSelected(this.currentPosition)
        }
    }

}


internal fun LoopLayoutManager.scrollByDistance(deltaDistance:Int, isVertical:Boolean,
     recycler:RecyclerView.Recycler?, state:RecyclerView.State?):Int{
    return if (deltaDistance > 0) {
        fillEnd(deltaDistance, isVertical, recycler, state)
    } else {
        fillStart(deltaDistance, isVertical, recycler, state)
    }
}

/**
 * Handles a non-positive overScroll by prepending views until the gap before the first child
 * covers it, then clamps to that gap. Example: the first child starts 30 px before startBound,
 * overScroll is -100, item 0 is first and looping is off, so the loop breaks and -30 is returned.
 * It returns 0, so nothing scrolls, when the anchor has no position, every item is already
 * attached or no recycler is given.
 */
internal fun LoopLayoutManager.fillStart(overScroll: Int, isVertical: Boolean, recycler:RecyclerView.Recycler?, state:RecyclerView.State?) : Int {
    if (this.childCount == 0) {
        return 0
    }
    val anchorView = this.getChildAt(0) ?:return 0
    var anchorPosition = this.getPosition(anchorView)
    if (anchorPosition == -1) {
        return 0
    }

    val helper = this.getOrientationHelper()
    var viewStart = helper.getDecoratedStart(anchorView)
    val startBound = helper.startAfterPadding
    if (Math.abs(viewStart - startBound) >= Math.abs(overScroll)) {
        return overScroll
    }
    var finalOverScroll = overScroll
    val isLoopEnabled = this.canLoop()
    while (Math.abs(viewStart - startBound) < Math.abs(finalOverScroll)) {
        if (anchorPosition != 0) {
            anchorPosition--
        } else {
            if (!isLoopEnabled) {
                break
            }
            anchorPosition = this.itemCount - 1
        }
        if (this.childCount >= this.itemCount) {
            return 0
        }
        if(recycler == null){
            return 0
        }
        val view = recycler.getViewForPosition(anchorPosition) ?:return 0
        this.addView(view, 0)
        this.measureChildWithMargins(view, 0, 0)
        val width = this.getDecoratedMeasuredWidth(view)
        val height = this.getDecoratedMeasuredHeight(view)
        if (isVertical) {
            this.layoutDecoratedWithMargins(view, 0, viewStart - height, width, viewStart)
        } else {
            this.layoutDecoratedWithMargins(view, viewStart - width, 0, viewStart, height)
        }
        viewStart -= if (isVertical) height else width
    }
    val delta = viewStart - startBound
    if (Math.abs(delta) < Math.abs(finalOverScroll)) {
        finalOverScroll = delta
    }
    return finalOverScroll
}

/**
 * Mirrors fillStart for a positive overScroll, appending views after the last child. When looping
 * is off and the last item is reached, the result is cut to the distance that brings its end to
 * endAfterPadding.
 */
internal fun LoopLayoutManager.fillEnd(overScroll: Int, isVertical: Boolean, recycler:RecyclerView.Recycler?, state:RecyclerView.State?) :Int {
    val childCount = this.childCount
    if (childCount == 0) {
        return 0
    }
    val anchorView = this.getChildAt(childCount - 1) ?:return 0
    var anchorPosition = this.getPosition(anchorView)
    if (anchorPosition == -1) {
        return 0
    }
    val helper = this.getOrientationHelper()
    var viewEnd = helper.getDecoratedEnd(anchorView)
    val endBound = helper.endAfterPadding
    if (viewEnd - endBound >= overScroll) {
        return overScroll
    }
    var finalOverScroll = overScroll
    val isLoopEnabled = this.canLoop()
    while (viewEnd - endBound < finalOverScroll) {
        if (anchorPosition != this.itemCount - 1) {
            anchorPosition++
        } else {
            if (!isLoopEnabled) {
                break
            }
            anchorPosition = 0
        }

        if (this.childCount>= this.itemCount) {
            return 0
        }
        if(recycler == null){
            return 0
        }

        val view = recycler.getViewForPosition(anchorPosition) ?:return 0
        this.addView(view, this.itemCount - 1)
        this.measureChildWithMargins(view, 0, 0)
        val width = this.getDecoratedMeasuredWidth(view)
        val height = this.getDecoratedMeasuredHeight(view)
        if (isVertical) {
            this.layoutDecoratedWithMargins(view, 0, viewEnd, width, viewEnd + height)
        } else {
            this.layoutDecoratedWithMargins(view, viewEnd, 0, viewEnd + width, height)
        }
        viewEnd += if (isVertical) height else width
    }
    val delta = viewEnd - endBound
    if (delta < finalOverScroll) {
        finalOverScroll = delta
    }
    return finalOverScroll
}

/**
 * Runs after the children were shifted. Indices itemCount - 1 down to 0 are checked and nulls are
 * skipped. For a forward delta, a child goes when its end lies before the delta; for a backward
 * delta, when its start minus the delta lies past endAfterPadding. At least one child is always
 * kept.
 */
internal fun LoopLayoutManager.recycleInvisibleViews(overScroll:Int,recycler:RecyclerView.Recycler?, state:RecyclerView.State?){
    val totalItemCount = this.itemCount
    if(totalItemCount == 0){
        return
    }
    val layoutParams = this.getOrientationHelper()
    val interval =  layoutParams.endAfterPadding
    for(i in totalItemCount - 1 downTo 0){
        val child = this.getChildAt(i)
        if(child != null){
            val viewStart = layoutParams.getDecoratedStart(child)
            val viewEnd = layoutParams.getDecoratedEnd(child)
            val isHidden = if (overScroll > 0) {
                //向左
                viewEnd < overScroll
            } else {
                //向右
                overScroll < 0 && viewStart - overScroll > interval
            }
            if (isHidden && this.itemCount > 0 && this.childCount > 1) {
                this.removeAndRecycleView(child, recycler!!)
            }
        }
    }
}

/**
 * Looping needs the flag and at least two items, which also keeps the modulo in normalizePosition
 * from dividing by zero.
 */
internal fun LoopLayoutManager.canLoop():Boolean{
    return this.itemCount > 1 && this.isLoopEnabled
}
