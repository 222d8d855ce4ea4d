/*
 * Drives a page container's list into a "bounce" extra scroll area of a requested height, then
 * reports through an OnScrollFinishListener whether the list came to rest where expected.
 * startBounceScroll records the target and expected resting position, attaches the scroll, touch
 * and layout listeners, then grows or shifts the extra area and scrolls. The scroll listener
 * checks the result once the list goes idle, and the touch listener takes back any temporary extra
 * height on the first drag. contentOffset is fed by a listener registered at construction, and
 * onRecycle clears all state and detaches the listeners.
 */
package com.dianping.shield.component.widgets.container

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dianping.shield.component.interfaces.OnScrollFinishListener
import com.dianping.shield.component.widgets.PageContainerRecyclerView
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener
import com.dianping.shield.preload.ShieldPreloadInterface
import com.dianping.shield.sectionrecycler.ShieldLayoutManagerInterface

import kotlin.math.abs

class ContainerScrollToBounceHelper(commonPageContainer: CommonPageContainer) : ShieldPreloadInterface {
    val pageContainer: CommonPageContainer
    /**
     * Height added above the previous extra area by a non-auto-expanding bounce; it is removed on
     * the next drag and is otherwise 0.
     */
    private var bounceOffset: Int
    /**
     * Last vertical offset from the container; negative values are treated as content pulled down
     * into the top area.
     */
    private var contentOffset: Int
    private var lastTouchY: Float
    /**
     * Expected top of the top extra area relative to the list once the scroll goes idle; null
     * means no check is pending.
     */
    private var expectedExtraHeight: Int?
    private var targetExtraHeight: Int?
    private var scrollFinishListener: OnScrollFinishListener?
    private var scrollState: Int
    private val upperBound: Int
    private val lowerBound: Int
    /**
     * Reused buffers for getLocationOnScreen; only index 1 (y) is read and reset.
     */
    private val topAreaLocation: IntArray
    private val recyclerLocation: IntArray
    private val contentOffsetListener: ContentOffsetListener
    private val scrollListener: RecyclerView.OnScrollListener
    private val layoutChangeListener: View.OnLayoutChangeListener
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener: View.OnTouchListener

    init {
        this.pageContainer = commonPageContainer

        bounceOffset = 0

        contentOffset = 0

        lastTouchY = 0.0f

        expectedExtraHeight = null

        targetExtraHeight = null

        scrollFinishListener = null

        scrollState = 0

        // Sentinel screen positions, far apart so that an unmeasured state never matches
        upperBound = (1).shl(30) - 1

        // The sentinels differ by exactly Int.MAX_VALUE (1073741823 - (-1073741824)), so
        // subtracting them cannot overflow.
        lowerBound = -(1).shl(30)

        topAreaLocation = intArrayOf(upperBound, upperBound)

        recyclerLocation = intArrayOf(lowerBound, lowerBound)

        contentOffsetListener = object : ContentOffsetListener {
            override fun onContentOffsetChanged(x: Int, y: Int) {
                contentOffset = y
            }
        }

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A list of any other type cannot be measured, so the pending scroll is reported
                // as failed.
                if (recyclerView !is PageContainerRecyclerView) {
                    scrollFinishListener?.onScrollFailed()
                    scrollFinishListener = null

                } else if (newState == 0 && scrollState != newState) {
                    // Idle after some other state: compare where the top area actually sits with
                    // where startBounceScroll expected it.
                    val scrollView = recyclerView as? PageContainerRecyclerView
                    scrollView?.topExtraScrollAreaView?.getLocationOnScreen(topAreaLocation)
                    // Without a top area view the height is 0 and its location stays at the
                    // sentinel, so the check fails.
                    val topViewHeight = scrollView?.topExtraScrollAreaView?.height ?: 0
                    recyclerView.getLocationOnScreen(recyclerLocation)
                    val topAreaTop = topAreaLocation[1] - recyclerLocation[1]
                    // A null target falls back to upperBound, which no real height reaches, so the
                    // result is a failure.
                    if (topAreaTop == expectedExtraHeight && topViewHeight >= (targetExtraHeight ?: upperBound)) {
                        scrollFinishListener?.onScrollFinished()
                        scrollFinishListener = null
                    } else {
                        scrollFinishListener?.onScrollFailed()
                        scrollFinishListener = null
                    }
                    // Restore the sentinels and clear the expectation so a later idle event cannot
                    // reuse stale positions.
                    topAreaLocation[1] = upperBound
                    recyclerLocation[1] = lowerBound
                    targetExtraHeight = null
                    expectedExtraHeight = null
                }
                // Updated on every callback, including the failure path, so the next transition is
                // detected correctly.
                scrollState = newState
            }
        }

        layoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val pageView = (pageContainer.getCurrentView()) as? PageContainerRecyclerView
                // New height of the top area view; once it has grown to the full extra area
                // height, the list is scrolled back with animation.
                val collectionHeight = bottom - top
                pageView?.apply {
                    if (collectionHeight == extraScrollAreaHeight) {
                        pageContainer.scrollPage(0, 0, true)
                        // One-shot: the listener detaches itself after the first matching layout.
                        topExtraScrollAreaView?.removeOnLayoutChangeListener(this@ContainerScrollToBounceHelper.layoutChangeListener)
                    }
                }
            }
        }

        // Removing first keeps the listener from being registered twice.
        pageContainer.removeContentOffsetListener(contentOffsetListener)
        pageContainer.addContentOffsetListener(contentOffsetListener)

        touchListener = object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    // Fires only when the finger has moved away from the ACTION_DOWN position,
                    // since lastTouchY is set only on down.
                    MotionEvent.ACTION_MOVE -> (event.y).takeIf { abs(lastTouchY - it) > 0 }?.let {
                        if (bounceOffset > 0) {
                            val pageView = (pageContainer.getCurrentView()) as? PageContainerRecyclerView
                            pageView?.apply {
                                // E.g. area 300 with bounceOffset 200 shrinks to 100, clamped at
                                // 0; resetting bounceOffset makes this happen once per bounce.
                                updateExtraScrollAreaHeight((extraScrollAreaHeight - bounceOffset).coerceAtLeast(0), false)
                                pageContainer.scrollPage(0, 0, true)
                                bounceOffset = 0
                            }
                        }
                    }
                    MotionEvent.ACTION_DOWN -> lastTouchY = event.y

                }

                // Returning false leaves the touch to the list's normal handling.
                return false
            }
        }
    }

    /**
     * Without auto-expand, the extra height added here is temporary and is withdrawn on the user's
     * next drag.
     */
    fun startBounceScroll(targetScrollExtraHeight: Int, animated: Boolean, autoExpandScrollArea: Boolean, scrollListener: OnScrollFinishListener) {
        // Cleared first so an idle event during the scrolls below does not match a stale
        // expectation.
        expectedExtraHeight = null

        targetExtraHeight = targetScrollExtraHeight

        scrollFinishListener = scrollListener

        val pageView = (pageContainer.getCurrentView()) as? PageContainerRecyclerView

        pageView?.apply {

            if (headerCounts == 0) {
                // A placeholder header is added when the list has none, so the extra area has a
                // header to sit above.
                addPlaceholderHeader()
            }
            removeOnScrollListener(this@ContainerScrollToBounceHelper.scrollListener)
            addOnScrollListener(this@ContainerScrollToBounceHelper.scrollListener)
            val currentPageExtraHeight = extraScrollAreaHeight
            if (!autoExpandScrollArea) {
                // E.g. current 100, target 300 gives bounceOffset 200; a target at or below the
                // current height gives 0.
                bounceOffset = if (targetScrollExtraHeight > currentPageExtraHeight) {
                    targetScrollExtraHeight - currentPageExtraHeight
                } else {
                    0
                }

                removeTouchListener(touchListener)
                addTouchListener(touchListener)
            }
            if (targetScrollExtraHeight > currentPageExtraHeight) {
                var hasTopView = false
                // Content is already pulled into the top area; a top view counts as present when
                // it extends past the current extra area.
                if (contentOffset < 0) {
                    hasTopView = if (currentPageExtraHeight < -contentOffset) {
                        setInterceptTopBounceBack(true)
                        true
                    } else {
                        false
                    }
                    // The offset is clamped to the target, e.g. offset -400 and target 300 becomes
                    // -300.
                    if (targetScrollExtraHeight < -contentOffset) {
                        contentOffset = -targetScrollExtraHeight
                    }
                    if (hasTopView){
                        contentOffset = -(topExtraScrollAreaView?.height ?:  -contentOffset)
                    }
                }
                // E.g. target 300, offset 0: jump by -300 without animation, widen the area to
                // 300, then animate back to 0.
                val targetOffset = targetScrollExtraHeight + contentOffset
                pageContainer.scrollPage(0, if (animated) -targetOffset else 0, false)
                updateExtraScrollAreaHeight(targetScrollExtraHeight, hasTopView)
                if (animated) {
                    if (hasTopView) {
                        topExtraScrollAreaView?.removeOnLayoutChangeListener(layoutChangeListener)
                        topExtraScrollAreaView?.addOnLayoutChangeListener(layoutChangeListener)
                    } else {
                        pageContainer.scrollPage(0, 0, animated)
                    }
                }
                // A successful grow leaves the top area flush with the list top, so the top
                // difference should be 0.
                expectedExtraHeight = 0
            } else {

                // Shrink case: e.g. current 300, target 100 scrolls by -200 and expects the top
                // area at -200.
                val targetScrollOffset = targetScrollExtraHeight - currentPageExtraHeight
                updateExtraScrollAreaHeight(currentPageExtraHeight, false)
                pageContainer.scrollPage(0, targetScrollOffset, animated)
                expectedExtraHeight = targetScrollOffset
            }
            if (!animated) {
                // Without animation, the scroll offset is corrected directly by the target height.
                adjustScrollOffset(-targetScrollExtraHeight)
            }
        }
    }

    fun updateExtraScrollArea(extraScrollAreaHeight: Int) {
        val pageView = (pageContainer.getCurrentView()) as? PageContainerRecyclerView
        pageView?.apply {
            // An unchanged height needs no work.
            if (this.extraScrollAreaHeight == extraScrollAreaHeight)

                return

            if (headerCounts == 0)
                addPlaceholderHeader()

            // The new height is smaller than the content's pull-down, so the offset is clamped to
            // the new height and the correction below is 0.
            val hasTopView = if (contentOffset < 0 && extraScrollAreaHeight < -contentOffset) true else false
            if (hasTopView)
                contentOffset = -extraScrollAreaHeight

            // E.g. offset -50 and height 200 give 150; the list is moved by -150 only while its
            // scroll offset is below 1, that is, at the top.
            val targetOffset = (contentOffset + extraScrollAreaHeight)
            if (layoutManager is ShieldLayoutManagerInterface) {
                (layoutManager as? ShieldLayoutManagerInterface)?.let {
                    if (it.getScrollOffset(true) < 1) {
                        pageContainer.scrollPage(0, -targetOffset, false)
                    }
                }
            }
            updateExtraScrollAreaHeight(extraScrollAreaHeight, false)
            if (hasTopView) {
                // When clamped, the list's own offset is corrected to match the new contentOffset.
                adjustScrollOffset(contentOffset)
            }
        }
    }

    override fun onPreload() {

    }

    /**
     * Returns the helper to its constructed state and detaches every listener it may have
     * attached, so a reused container gets no callbacks for an old page.
     */
    override fun onRecycle() {
        bounceOffset = 0
        contentOffset = 0
        lastTouchY = 0.0f
        expectedExtraHeight = null
        targetExtraHeight = null
        scrollFinishListener = null
        scrollState = 0
        topAreaLocation[1] = upperBound
        recyclerLocation[1] = lowerBound
        (pageContainer.getCurrentView() as? PageContainerRecyclerView)?.apply {
            removeTouchListener(touchListener)
            removeOnScrollListener(this@ContainerScrollToBounceHelper.scrollListener)
        }
        pageContainer.removeContentOffsetListener(contentOffsetListener)
        (pageContainer.getCurrentView() as? PageContainerRecyclerView)?.topExtraScrollAreaView?.removeOnLayoutChangeListener(layoutChangeListener)
    }
}
