/*
 * Lays out and scrolls items as pages, doing its own filling and recycling through the extension
 * functions and, when looping is allowed, wrapping from the last item to the first. A
 * PagerSnapHelper settles scrolling on one page, and a scroll listener added on attach turns state
 * changes and offsets into ViewPager-style callbacks. currentPosition holds the selected page and
 * is updated by the first layout, programmatic scrolls and settled swipes. Each selection reaches
 * OnPageSelectedListener with the PageSelectReason set just before the scroll. Autoplay posts a
 * runnable that advances one page and reposts itself, and it is paused while dragging.
 */
package com.dianping.picassomodule.widget.scroll.pager

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dianping.util.ViewUtils

internal class LoopLayoutManager: LinearLayoutManager,
    RecyclerView.SmoothScroller.ScrollVectorProvider{
    companion object{
        const val DIRECTION_FORWARD = 1
        const val DIRECTION_BACKWARD = -1
    }
    var isLoopEnabled: Boolean = false
    private var recyclerView: RecyclerView? = null
    private var autoPlayInterval: Int = 0
    /**
     * Chooses which of scrollHorizontallyBy and scrollVerticallyBy does any work and how the
     * orientation helper is built. It is a separate field from the orientation passed to the
     * constructor.
     */
    var isVertical: Boolean = false

    /**
     * Set by scrollToPosition so the next onLayoutChildren keeps the clamped currentPosition;
     * every layout clears it.
     */
    private var scrollPending: Boolean = false
    private var initialLayout = true
    private var pageSelectedListener: OnPageSelectedListener? = null
    /**
     * Reported with each selection to pageSelectedListener; callers set it before scrolling and
     * the idle state resets it to USER_SWIPE.
     */
    private var selectReason: PageSelectReason = PageSelectReason.USER_SWIPE
    private var autoPlay: Boolean = false

    @JvmField
    var orientationHelper:OrientationHelper? = null
    /**
     * Created with no looper argument, so it posts to the thread that built this manager.
     */
    private val handler = Handler()
    /**
     * Scrolls to currentPosition + 1, then schedules the next step. normalizePosition wraps that
     * target (5 items, looping, 4 becomes 0) or clamps it to the last item.
     */
    private val autoPlayRunnable: Runnable = object : Runnable {
        override fun run() {
            val recyclerView = recyclerView
            if (autoPlay && recyclerView != null) {
                selectReason = PageSelectReason.AUTO_PLAY
                smoothScrollToPosition(recyclerView, null, currentPosition + 1)
                startAutoPlay()
            }
        }
    }

    var currentPosition = -1

    var isScrollEnabled: Boolean = true

    private val pageChangeListeners =  mutableListOf<ViewPager.OnPageChangeListener>()

    constructor(context: Context) : this(context,0)

    constructor(context: Context, orientation: Int) : this(context, orientation,false)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout) {

    }

    /**
     * Looping wraps by modulo; otherwise only values past the end are clamped. With 5 items, 7
     * becomes 2 when looping and 4 when not, and negatives pass through unchanged.
     */
    private fun normalizePosition(position: Int): Int {
        val itemCount = this.itemCount
        var mPosition = position
        if (canLoop()) mPosition %= itemCount else if (mPosition >= itemCount) {
            mPosition = itemCount - 1
        }
        return mPosition
    }

    /**
     * Measures how far the view's start lies before the start bound, as pixels and as a share of
     * the total space. With startBound 0, viewStart -270 and 1080 of space, the result is 270 px
     * and 0.25. clipToPadding decides whether padding is excluded.
     */
    private fun computePositionOffset(targetView: View): PositionOffset {
        val orientationHelper = getOrientationHelper()
        val viewStart = orientationHelper.getDecoratedStart(targetView)
        val totalSpace: Int
        val startBound: Int
        if (clipToPadding) {
            startBound = orientationHelper.startAfterPadding
            totalSpace = orientationHelper.totalSpace
        } else {
            startBound = 0
            totalSpace = orientationHelper.end
        }
        val result: PositionOffset = PositionOffset()
        result.offset = 1.0f * (startBound - viewStart) / totalSpace
        result.offsetPixels = (startBound - viewStart)
        return result
    }

    /**
     * Removes any pending runnable first, so at most one autoplay step is queued.
     */
    private fun startAutoPlay() {
        if (this.autoPlay) {
            stopAutoPlay()
            handler.postDelayed(autoPlayRunnable, autoPlayInterval.toLong())
        }
    }

    /**
     * The listener routes state changes to handleScrollStateChanged and every scroll event to
     * dispatchPageScrolled.
     */
    private fun setRecyclerView(recyclerView: RecyclerView?){
        this.recyclerView = recyclerView
        if(this.recyclerView != null){
            this.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    this@LoopLayoutManager.handleScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    this@LoopLayoutManager.dispatchPageScrolled()
                }
            })
        }
    }

    private fun dispatchPageScrolled() {
        val currentMainChild = this.findCurrentChild()
        if(currentMainChild != null){
            val position = this.getPosition(currentMainChild)
            val offset = this.computePositionOffset(currentMainChild)
            for (listener in this.pageChangeListeners) {
                listener.onPageScrolled(position, offset.offset, offset.offsetPixels)
            }
        }

    }

    private fun findStartmostChild(orientationHelper:OrientationHelper):View?{
        val childCount = this.childCount
        if(childCount == 0){
            return null
        }
        var minimalStart = Int.MAX_VALUE

        var currentStartmostView: View? = null
        for(i in 0 until childCount ){
            val child = this.getChildAt(i)
            val viewStart = orientationHelper.getDecoratedStart(child)
            if(viewStart < minimalStart){
                currentStartmostView = child
                minimalStart = viewStart
            }
        }
        return currentStartmostView
    }

    /**
     * A non-positive interval returns before anything is stored, so such a call leaves the
     * previous autoplay setting in place.
     */
    fun setAutoPlay(autoPlay: Boolean, autoPlayInterval: Int) {
        if (autoPlayInterval <= 0) {
            return
        }
        this.autoPlayInterval = autoPlayInterval
        this.autoPlay = autoPlay
        startAutoPlay()
    }

    /**
     * Does nothing until a RecyclerView is attached, though the reason is still set to
     * UPDATE_PROPS.
     */
    fun selectPosition(position: Int) {
        selectReason = PageSelectReason.UPDATE_PROPS
        val recyclerView = recyclerView
        recyclerView?.let { this.smoothScrollToPosition(it, null, position) }
    }

    fun setOnPageSelectedListener(onPageSelectedListener: OnPageSelectedListener) {
        this.pageSelectedListener = onPageSelectedListener
    }

    /**
     * Any existing fling listener is cleared because SnapHelper.attachToRecyclerView throws when
     * the RecyclerView already has one.
     */
    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        if(recyclerView != view){
            setRecyclerView(view)
        }
        if(recyclerView?.onFlingListener != null){
            recyclerView?.onFlingListener = null
        }
        snapHelper.attachToRecyclerView(view)
        setAutoMeasureEnabled(true)
        startAutoPlay()
    }

    /**
     * Stops autoplay and detaches the snap helper, which also removes its fling listener.
     */
    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        stopAutoPlay()
        snapHelper.attachToRecyclerView(null)
    }

    /**
     * After the normal layout, currentPosition is clamped into [0, itemCount), for example 6 with
     * 4 items gives 0. The clamped value is stored only on the first layout or after
     * scrollToPosition, and the first layout also reports that page with reason INITIAL.
     */
    override fun onLayoutChildren(recycler:RecyclerView.Recycler, state:RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        // after the layout change, we try to find out the current position
        var targetPos = currentPosition
        val totalCount = state.itemCount
        if (targetPos < 0 || totalCount <= targetPos) {
            targetPos = 0
        }
        if (this.scrollPending || initialLayout) {
            currentPosition = targetPos
        }
        this.scrollPending = false
        if (initialLayout) {
            initialLayout = false
            selectReason = PageSelectReason.INITIAL

            dispatchPageSelected(targetPos)
        }
    }

    /**
     * Fills first so the returned value is the distance actually consumed. Children are then
     * offset by its negative and views that left are recycled. Returning 0 tells RecyclerView
     * nothing moved.
     */
    override fun scrollHorizontallyBy(dx:Int, recycler:RecyclerView.Recycler?, state:RecyclerView.State?):Int{
        if (dx == 0 || this.isVertical){
            return  0
        }
        val horizontalOffset = this.scrollByDistance(dx,this.isVertical,recycler,state)
        if (horizontalOffset == 0) {
            return 0
        }
        offsetChildrenHorizontal(-horizontalOffset)
        recycleInvisibleViews(dx,recycler,state)
        return horizontalOffset
    }

    /**
     * Selection is reported immediately with whatever selectReason is current, before the layout
     * that moves to the page runs.
     */
    override fun scrollToPosition(position: Int) {
        currentPosition = normalizePosition(position)
        this.scrollPending = true
        super.scrollToPosition(currentPosition)
        dispatchPageSelected(currentPosition)

    }

    override fun scrollVerticallyBy(dy:Int, recycler:RecyclerView.Recycler?, state:RecyclerView.State?):Int{
        if (dy == 0 || !this.isVertical){
            return  0
        }
        val verticalOffset = this.scrollByDistance(dy,this.isVertical,recycler,state)
        if (verticalOffset == 0) {
            return 0
        }
        offsetChildrenVertical(-verticalOffset)
        recycleInvisibleViews(dy,recycler,state)
        return verticalOffset
    }
    /**
     * currentPosition is set and reported as soon as the scroll starts. When the scroll lands on
     * that page, the idle handler finds the same snapped position and sends no second selection.
     */
    override fun smoothScrollToPosition(recyclerView:RecyclerView, state:RecyclerView.State?, position:Int){
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Returns milliseconds per pixel: 150 / densityDpi, which is 0.3125 at 480 dpi. When
            // the size along the scroll axis is non-zero, that is scaled by 150 over
            // ViewUtils.pxToDp of that width or height.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics):Float{
                var speed2pix = 150f / displayMetrics.densityDpi
                if (!this@LoopLayoutManager.isVertical && recyclerView.width != 0) {
                    speed2pix = speed2pix * 150 / ViewUtils.pxToDp(
                        recyclerView.context,
                        recyclerView.width.toFloat()
                    )
                } else if (this@LoopLayoutManager.isVertical && recyclerView.height != 0) {
                    speed2pix = speed2pix * 150 / ViewUtils.pxToDp(
                        recyclerView.context,
                        recyclerView.height.toFloat()
                    )
                }
                return speed2pix
            }
        }
        scroller.targetPosition = this.normalizePosition(position);
        startSmoothScroll(scroller);
        currentPosition = scroller.getTargetPosition();
        dispatchPageSelected(currentPosition);
    }

    /**
     * Ignores a listener that is already registered, so each one is called once per event.
     */
    fun addPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        if (!pageChangeListeners.contains(listener)) {
            pageChangeListeners.add(listener)
        }
    }

    /**
     * Idle resets the reason to USER_SWIPE and restarts autoplay, and dragging stops autoplay so
     * it cannot scroll under the finger. Listeners are told after this bookkeeping.
     */
    fun dispatchScrollState(state: Int) {
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                selectReason = PageSelectReason.USER_SWIPE
                startAutoPlay()
            }

            RecyclerView.SCROLL_STATE_DRAGGING -> stopAutoPlay()
            RecyclerView.SCROLL_STATE_SETTLING -> { }
            else -> {}
        }
        for (listener in pageChangeListeners) {
            listener.onPageScrollStateChanged(state)
        }
    }

    /**
     * ViewPager listeners get the position first, then pageSelectedListener gets it with
     * selectReason.
     */
    fun dispatchPageSelected(pos: Int){
        for (listener in pageChangeListeners) {
            listener.onPageSelected(pos)
        }
        pageSelectedListener?.onPageSelected(pos,selectReason)
    }
    private fun stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable)
    }

    private fun findCurrentChild():View?{
        return findStartmostChild(getOrientationHelper())
    }



    fun removePageChangeListener(listener: ViewPager.OnPageChangeListener) {
        pageChangeListeners.remove(listener)
    }

    override fun canScrollHorizontally():Boolean {
        return isScrollEnabled && !isVertical && itemCount > 1
    }

    override fun canScrollVertically():Boolean {
        return isScrollEnabled && isVertical && itemCount > 1
    }

     override fun checkLayoutParams(lp: RecyclerView.LayoutParams?):Boolean {
        return lp is RecyclerView.LayoutParams
    }

    override fun generateDefaultLayoutParams():RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Looping always scrolls forward so a smooth scroll past the end crosses the wrap. Otherwise
     * the sign comes from comparing the target with the first child's position; for example, first
     * child 3 and target 1 gives -1.
     */
    override fun computeScrollVectorForPosition(targetPosition:Int):PointF? {
        val itemCount = this.itemCount
        if (this.childCount == 0 || itemCount == 0) {
            return null
        }
        val firstVisibleView = this.getChildAt(0)!!

        val firstVisibleViewPosition = this.getPosition(firstVisibleView)

        val scrollDirection =
            if (this.canLoop()) {
                1
            } else {
                if (targetPosition < firstVisibleViewPosition) -1 else 1
            }
        return if (this.isVertical) PointF(0f, scrollDirection.toFloat()) else PointF(scrollDirection.toFloat(),0f)
    }

    /**
     * When looping, a snap target at or past itemCount maps to 0, so a fling forward from the last
     * item lands on the first.
     */
    val snapHelper: PagerSnapHelper = object : PagerSnapHelper() {
        override fun findTargetSnapPosition(layoutManager:RecyclerView.LayoutManager, velocityX:Int, velocityY:Int):Int {
            val itemCount = layoutManager.getItemCount()
            val bestSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            return if (bestSnapPosition >= itemCount && this@LoopLayoutManager.canLoop()){
                0
            }else{
                bestSnapPosition
            }
        }
    }

    private class PositionOffset {
        var offset: Float = 0f
        var offsetPixels: Int = 0
    }
}
