/*
 * Shows the first child as a bottom sheet and moves it up and down between collapsed (height 0),
 * half-expanded and expanded (full height) states. The visible height is kept in currentHeight,
 * counted up from the bottom edge. Input comes by three routes: ViewDragHelper for direct vertical
 * drags, the NestedScrollingParent2 callbacks plus ScrollView/RecyclerView scroll listeners that
 * let the sheet take a scrollable descendant's scroll, and a rightward horizontal swipe that
 * onTouchEvent turns into a downward drag. On release the routes pick a resting state with
 * computeTargetStateFromFling, from speed and height, and animate to it with settleToState and a
 * SettleRunnable. Every state and height change goes through setStateInternal and
 * setCurrentHeightInternal, which notify the callbacks. dispatchTouchEvent runs first for every
 * event, clearing per-gesture caches on ACTION_DOWN and feeding the VelocityTracker that the
 * release logic reads.
 */
package com.meituan.android.mrn.component.bottomSheet;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;
import androidx.core.util.Pools;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.PixelUtil;
import com.meituan.android.mrn.component.R;
import com.meituan.android.mrn.component.utils.ViewGroupUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 底部弹层
 * <p>支持半屏/全屏展开、拖拽关闭，以及与内部可滚动子View的嵌套滚动联动</p>
 */
public class RCTBottomSheetView extends FrameLayout implements NestedScrollingParent2 {
    private static final String TAG = "RCTBottomSheetView";
    /**
     * Sheet正在拖动的状态
     */
    static public final int STATE_DRAGGING = 1;

    /**
     * sheet自动滚动中
     */
    static public final int STATE_SETTLING = 2;

    /**
     * 充满全屏
     */
    public static final int STATE_EXPANDED = 3;

    /**
     * 半屏
     */
    public static final int STATE_HALF_EXPANDED = 4;

    /**
     * 高度为0，不可见
     */
    public static final int STATE_COLLAPSED = 5;

    /**
     * Marks that no pointer has been recorded for the current gesture; reset on every ACTION_DOWN,
     * ACTION_UP and ACTION_CANCEL.
     */
    public static final int INVALID_POINTER_ID = -1;

    /**
     * 高度自适应
     */
    public static final int HEIGHT_MODE_AUTO_FIT = 1;

    /**
     * 固定高度
     */
    public static final int HEIGHT_MODE_FIXED = 2;

    /**
     * 当前触摸状态 - 空闲，无触摸
     */
    private static final int TOUCH_STATE_IDLE = 0;
    /**
     * 当前触摸状态 - 拖动Bottom进行位移中
     */
    private static final int TOUCH_STATE_DRAGGING = 1;
    /**
     * 当前触摸状态 - 滚动子View内容
     */
    private static final int TOUCH_STATE_SCROLLING = 2;
    /**
     * 拖拽模式 - 不可拖拽
     */
    private static final int DRAG_MODE_DISABLED = 0;
    /**
     * 拖拽模式 - 总是可以拖拽
     */
    private static final int DRAG_MODE_ALWAYS = 1;

    /**
     * 拖拽模式 - 有条件的拖拽, 非全屏展开状态下才可以拖拽
     */
    private static final int DRAG_MODE_CONDITIONAL = 2;

    /**
     * contentDescription为该值的View作为核心内容View
     */
    private static final String CORE_VIEW_TAG = "bottomsheet_coreview";

    /**
     * View不滚动
     */
    private static final int SCROLL_NONE = 0;

    /**
     * View向上滚动
     */
    private static final int SCROLL_UP = -1;

    /**
     * View向下滚动
     */
    private static final int SCROLL_DOWN = 1;

    /**
     * Holds up to 12 reusable Rects for the hit tests in isPointInView, so touch handling does not
     * allocate; synchronized so any thread may acquire and release.
     */
    private static final Pools.Pool<Rect> RECT_POOL = new Pools.SynchronizedPool<>(12);

    /**
     * 当前状态
     */
    @State
    private int state = STATE_COLLAPSED;

    /**
     * 最近一次稳定状态，仅当设置成STATE_EXPANDED、STATE_HALF_EXPANDED、STATE_COLLAPSED的时候记录
     */
    @State
    private int lastStableState = STATE_COLLAPSED;

    /**
     * 是否可拖动
     */
    private boolean draggable = true;

    /**
     * 支持底部半屏状态，如果关闭后，就不会有半屏状态
     */
    private boolean halfExpandedEnable;

    /**
     * 拖动的时候可以到达半屏状态
     */
    private boolean dragToHalfExpandedEnable = true;

    /**
     * 半屏状态的高度px
     */
    private int halfExpandedHeight = -1;

    /**
     * 当前高度 px
     */
    private int currentHeight = 0;

    /**
     * Starts at -1, which is neither mode; onMeasure and setCurrentHeightInternal only act on
     * HEIGHT_MODE_AUTO_FIT, so until a mode is set the sheet behaves as fixed.
     */
    @HeightMode
    private int heightMode = -1;

    /**
     * 最小自适应高度 单位px
     */
    private int minHeightForAutoFit = 0;

    @DragMode
    private int dragMode = DRAG_MODE_ALWAYS;

    /**
     * 点击遮罩关闭
     */
    private boolean maskClosable = true;

    /**
     * 点击遮罩关闭时，是否根据触摸点是否落在sheet内容区域之外来判定
     */
    private boolean maskClosableOptEnable = true;

    /**
     * BottomSheet内部嵌套的ScrollView在松手后的fling滚动事件是否交由BottomSheet处理
     * 默认不处理
     */
    private boolean nestedScrollViewFlingEnable;

    /**
     * BottomSheet内部嵌套的RecyclerView在松手后的fling滚动事件是否交由BottomSheet处理
     * 默认不处理
     */
    private boolean nestedRecyclerViewFlingEnable;

    /**
     * 多少比例关闭, 相对半屏或完全展开状态的高度
     */
    private float closeHeightRatio = 0.85f;

    /**
     * 全屏状态下，拖动到多少比例的时候允许关闭, 小于等于0表示忽略本参数, 用closeHeightRatio的值
     */
    private float expandedCloseHeightRatio = -1;

    /**
     * 判断子View能否竖直滚动时，是否对RecyclerView做额外纠正
     */
    private boolean recyclerViewCanScrollOptEnable = false;

    /**
     * Multiplies horizontal finger deltas before they become sheet movement; set once in the
     * constructor.
     */
    private float pixelDensityScale = 1.0f;

    /**
     * Upper bound passed to computeCurrentVelocity, so velocities read later never exceed the
     * system maximum fling speed.
     */
    private float maxFlingVelocity;

    /**
     * 触摸View超出一定范围后可以滑动
     */
    private int touchSlop;

    /**
     * 触摸状态
     */
    private int touchState = TOUCH_STATE_IDLE;

    /**
     * 嵌套滚动过程中是否拖动了sheet，停止嵌套滚动时需要归位到稳定状态
     */
    private boolean needsSettle;

    /**
     * 是否正在进行嵌套滚动
     */
    private boolean isNestedScrollInProgress;

    /**
     * 是否已开始水平拖拽
     */
    private boolean isDragging = false;

    /**
     * Weak caches of searched views; resetTouchTracking drops both on every ACTION_DOWN, so each
     * gesture searches the current hierarchy again.
     */
    private WeakReference<View> coreViewRef;

    private WeakReference<View> scrollingChildRef;

    /**
     * Recorded on ACTION_DOWN only when the press lands inside the scrolling child; the velocity
     * getters read this pointer.
     */
    private int activePointerId;

    /**
     * 最近一次竖直方向手势对应的滚动方向
     */
    private int nestedScrollDirection = SCROLL_NONE;

    /**
     * 嵌套WebView时，是否允许在WebView区域拖动sheet
     */
    private boolean nestedWebViewScrollEnable = false;

    /**
     * 水平拖拽sheet
     */
    private boolean horizontalDragEnable;

    /**
     * 是否是在点击区域外响应
     */
    private boolean isTouchOutsideContent;

    /**
     * 按下位置是否落在可滚动子View内
     */
    private boolean isNestedScrollingChildFound;

    private VelocityTracker velocityTracker;

    /**
     * Single callback set through setBottomSheetCallback, notified after every callback in the
     * list.
     */
    private BottomSheetCallback bottomSheetCallback;

    /**
     * Created on the first animated settle and reused after that; each settleToState call
     * overwrites its targetState.
     */
    private SettleRunnable settleRunnable = null;

    private final ArrayList<BottomSheetCallback> callbacks = new ArrayList<>();

    /**
     * Drives vertical drags and settle animations of the child, with DragHelperCallback deciding
     * capture and turning movement into height changes.
     */
    private ViewDragHelper viewDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());

    public RCTBottomSheetView(@NonNull Context context) {
        this(context, null);
    }

    public RCTBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RCTBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration config = ViewConfiguration.get(context);
        this.maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        this.touchSlop = config.getScaledTouchSlop();
        // The float cast keeps the ratio from being cut by integer division; for example 480 / 320
        // gives 1.5.
        this.pixelDensityScale = (float) PixelUtil.getDensityDpi(context) / PixelUtil.getSystemDensityDpi(context);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_DRAGGING, STATE_SETTLING, STATE_EXPANDED, STATE_HALF_EXPANDED, STATE_COLLAPSED})
    public @interface State {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DRAG_MODE_DISABLED, DRAG_MODE_ALWAYS, DRAG_MODE_CONDITIONAL})
    public @interface DragMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DragState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {HEIGHT_MODE_AUTO_FIT, HEIGHT_MODE_FIXED})
    public @interface HeightMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {SCROLL_NONE, SCROLL_UP, SCROLL_DOWN})
    public @interface ScrollDirection {
    }


    /**
     * <p>
     * ACTION_DOWN时保存当前的点击坐标和当前点击位置是否在可滚动子View或sheet内容区域内，
     * ACTION_MOVE 判断是否接管水平拖拽，使其不再向子View传递
     * ACTION_UP/ACTION_CANCEL 重置触摸状态
     * </p>
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN, ACTION_MOVE, ACTION_UP and ACTION_CANCEL are handled here; every event
        // that is not intercepted early is still passed to ViewDragHelper at the end.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts each gesture from a clean state, so flags from the last gesture cannot
                // leak into this one.
                touchState = TOUCH_STATE_IDLE;
                // 每次touch重置拖动标志
                isDragging = false;
                // 重置拉取控制参数
                isNestedScrollingChildFound = false;
                isTouchOutsideContent = false;
                // 重置pointerId
                activePointerId = INVALID_POINTER_ID;

                // The down point is the origin for the swipe thresholds in checkScrollStart, and
                // lastMoveX is where onTouchEvent takes its first horizontal delta.
                lastMoveX = downX = (int) event.getX();
                lastMoveY = downY = (int) event.getY();

                // While a settle animation runs, the hit tests are skipped and ViewDragHelper
                // alone decides about the new press.
                if (state == STATE_SETTLING) {
                    // 此时正在Scrolling，不中断事件的传递
                    break;
                }
                // 找到可滚动子view
                View nestedChild = getScrollingChild();
                // A press inside the scrolling child lets that child and the nested-scroll
                // callbacks handle the gesture first; the scroll listener is attached here so a
                // later fling of the child can also move the sheet.
                if (nestedChild != null && isPointInView(nestedChild, downX, downY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    isNestedScrollingChildFound = true;
                    attachScrollListener(nestedChild);

                    FLog.i(TAG, "findNestedScrollingChild target:" + nestedChild.getClass().getSimpleName() + ", height:" + nestedChild.getHeight());
                    FLog.i(TAG, String.format("ACTION_DOWN ViewGroupUtils.canScrollVertically(scrollingChild, -1/1):%s/%s",
                            ViewGroupUtils.canScrollVertically(nestedChild, SCROLL_UP, recyclerViewCanScrollOptEnable),
                            ViewGroupUtils.canScrollVertically(nestedChild, SCROLL_DOWN, recyclerViewCanScrollOptEnable)
                    ));
                } else if (maskClosable) {
                    if (!maskClosableOptEnable) {
                        // 直接判定为点击在内容之外，拦截事件
                        isTouchOutsideContent = true;
                        // Intercepting the ACTION_DOWN sends the whole gesture to onTouchEvent,
                        // where ACTION_UP can close the sheet.
                        return true;
                    }
                    View coreView = getChild();
                    // If no core view is found, the press is not treated as outside, and the
                    // gesture is not intercepted here.
                    if (coreView != null && !isPointInView(coreView, downX, downY)) {
                        // 点击区域在sheet内容之外
                        isTouchOutsideContent = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the gesture flags when the gesture ends, as on ACTION_DOWN.
                touchState = TOUCH_STATE_IDLE;
                // 每次touch重置拖动标志
                isDragging = false;
                // 重置拉取控制参数
                isNestedScrollingChildFound = false;
                isTouchOutsideContent = false;
                // 重置pointerId
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that completes a horizontal swipe is kept from the children from here on.
                if (checkScrollStart(event)) {
                    // 阻止了事件传递
                    return true;
                }
                break;
        }
        // ViewDragHelper asks DragHelperCallback.tryCaptureView whether to start a vertical drag
        // of the child.
        return viewDragHelper != null && viewDragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * 尝试接管事件由自身处理
     *
     * @return 本次事件是否被阻止传递给子View
     */
    private boolean checkScrollStart(MotionEvent event) {
        // Only ACTION_MOVE carries a distance, so any other action returns false.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // 仅move的时候能够判断
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Horizontal capture is tested only while the sheet is open; a collapsed or moving sheet
        // never starts one.
        if (state == STATE_HALF_EXPANDED || state == STATE_EXPANDED) {
            // 先根据条件判断是否需要拦截
            if (shouldCaptureDrag(x - downX, y - downY)) {
                touchState = TOUCH_STATE_DRAGGING;
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否接管这次水平 Drag，如果返回 true 则表示接管，本次的 move 就不再传递给子元素节点做处理
     *
     * @param scrollX 横向滚动距离
     * @param scrollY 纵向滚动距离
     * @return 是否拦截这次的 drag
     */
    private boolean shouldCaptureDrag(int scrollX, int scrollY) {
        if (!horizontalDragEnable) {
            // 未开启水平拖拽
            return false;
        }
        // The first qualifying move only sets isDragging and returns false; the next move reaches
        // the final true, so checkScrollStart sets touchState to DRAGGING then.
        if (touchState != TOUCH_STATE_DRAGGING && !isDragging) {
            // 非拖拽动作
            if (touchState == TOUCH_STATE_IDLE) {
                // 只有半屏或者全屏，且水平方向往右滑动超过touchSlop的时候才标记开始拖拽
                if ((state == STATE_HALF_EXPANDED || state == STATE_EXPANDED)
                        && scrollX > 0 && scrollX > Math.abs(scrollY) && scrollX > touchSlop) {
                    isDragging = true;
                }
            }
            return false;
        }
        return true;
    }

    private int downX;
    private int downY;

    /**
     * ACTION_MOVE的上一个点
     */
    private int lastMoveY;
    private int lastMoveX;

    private int lastDispatchY;
    private int lastDispatchX;

    /**
     * Adds each getTop() while climbing getParent() links until parent is reached; example: a view
     * at top 40 inside a container at top 60 inside parent gives 100.
     */
    private static int offsetToDescendant(View parent, View descendant) {
        if (descendant == parent) {
            return 0;
        }

        int offset = descendant.getTop();
        ViewParent p = descendant.getParent();
        if (p instanceof ViewGroup) {
            offset += offsetToDescendant(parent, (View) p);
        }
        return offset;
    }

    /**
     * Chooses between resizing the core view in place (React) and requesting a full measure pass
     * (any other context).
     */
    private boolean isReactContext() {
        return getContext() instanceof ReactContext;
    }

    /**
     * 布局sheet子View
     */
    private void layoutSheetChild(boolean needLayoutCore) {
        // The sheet content is child 0; only it is moved here.
        final View decorView = getChild();
        if (decorView != null) {
            // needLayoutCore is true when only the core view needs resizing: during drags the
            // child has already been moved with offsetTopAndBottom, so its position is left as it
            // is.
            if (!needLayoutCore) {
                // Example: view height 2000 and currentHeight 800 place the child's top at 1200.
                final int top = getHeight() - currentHeight;
                decorView.layout(decorView.getLeft(), top,
                        decorView.getLeft() + decorView.getMeasuredWidth(),
                        top + decorView.getMeasuredHeight());
            }
            if (isReactContext() && heightMode == HEIGHT_MODE_AUTO_FIT) {
                View coreView = getCoreView();
                if (coreView != null && coreView.getParent() instanceof ViewGroup) {
                    // CoreView 有可能不是 decorView 的直接子View，先算出 coreView 相对 decorView 的偏移
                    int overflowHeight = offsetToDescendant(decorView, coreView);

                    // CoreView 按当前高度重新测量和布局
                    int contentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(getMinHeightForAutoFit(), currentHeight) - overflowHeight, MeasureSpec.EXACTLY);
                    // The current width is kept, so only the height reacts to sliding.
                    coreView.measure(MeasureSpec.makeMeasureSpec(coreView.getWidth(), MeasureSpec.EXACTLY), contentHeightMeasureSpec);
                    // Left, top and right stay; only the bottom moves to the new measured height.
                    coreView.layout(coreView.getLeft(), coreView.getTop(), coreView.getRight(), coreView.getTop() + coreView.getMeasuredHeight());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The React path resizes the core view in layoutSheetChild instead, and fixed mode keeps
        // normal FrameLayout measuring.
        if (isReactContext() || heightMode != HEIGHT_MODE_AUTO_FIT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        final View decorView = getChild();
        if (decorView != null) {
            LayoutParams lp = (LayoutParams) decorView.getLayoutParams();
            final int decorWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                    lp.width);
            // decorView测量，高度考虑自适应
            final int decorHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(getMinHeightForAutoFit(), currentHeight), MeasureSpec.EXACTLY);
            decorView.measure(decorWidthMeasureSpec, decorHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout first places the child; the open states then take their height from the
        // possibly changed view size, and layoutSheetChild moves the child back to the bottom
        // edge.
        super.onLayout(changed, l, t, r, b);
        // Collapsed, dragging and settling keep their currentHeight, so an ongoing drag is not
        // reset by a layout pass.
        if (state == STATE_HALF_EXPANDED) {
            setCurrentHeightInternal(getHalfExpandedHeight());
        } else if (state == STATE_EXPANDED) {
            setCurrentHeightInternal(getHeight());
        }
        layoutSheetChild(false);
    }

    /**
     * 判定是否接管可滚动子View的fling
     *
     * @param target    可以滚动的 view
     * @param velocityX 水平速度
     * @param velocityY 垂直速度，向上fling滚动的时候为正值，向下fling滚动为负值
     * @return 是否接管对事件的处理
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Only flings of the cached scrolling child are considered, and never while the sheet
        // fills the view.
        View scrollingChild = getScrollingChild();
        if (scrollingChild == null || target != scrollingChild || state == STATE_EXPANDED) {
            // 不是可滚动子View、或者已经完全展开，直接返回
            return false;
        }
        // Returns true, so the child does not fling its content, for any upward fling, or for a
        // downward fling when the child is already at its top.
        return (velocityY > 0 || !ViewGroupUtils.canScrollVertically(target, SCROLL_UP, recyclerViewCanScrollOptEnable));
    }

    /**
     * 子 View 滚动前，先由sheet尝试消耗竖直方向的滚动距离
     *
     * @param target   滚动 view
     * @param dx       水平滚动距离
     * @param dy       垂直滚动距离
     * @param consumed 记录sheet消耗的距离
     * @param type     滚动类型，{@link ViewCompat#TYPE_TOUCH } or {@link ViewCompat#TYPE_NON_TOUCH }
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Non-touch scrolls, such as a child's fling, do not move the sheet through this path;
        // only finger-driven scrolling does.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        // Tells the scroll listeners that nested scrolling is already moving the sheet, so they do
        // not move it a second time.
        isNestedScrollInProgress = true;
        scrollSheetBy(target, dy, consumed);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts only finger-driven vertical scrolls while dragging is allowed, and clears
        // needsSettle from any earlier scroll.
        if (draggable && type == ViewCompat.TYPE_TOUCH) {
            needsSettle = false;
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        // The scroll-listener route uses this flag, so it is cleared first.
        isNestedScrollInProgress = false;
        if (touchState == TOUCH_STATE_SCROLLING) {
            // 重置触摸状态
            touchState = TOUCH_STATE_IDLE;
        }
        // A full sheet whose child can still scroll stays expanded, so the child keeps scrolling
        // instead of the sheet settling.
        if (getHeight() > 0 && currentHeight >= getHeight()) {
            if (ViewGroupUtils.canScrollVertically(target, SCROLL_UP, recyclerViewCanScrollOptEnable)
                    || ViewGroupUtils.canScrollVertically(target, SCROLL_DOWN, recyclerViewCanScrollOptEnable)) {
                // 已完全展开且子View仍可滚动，保持全屏状态
                setStateInternal(STATE_EXPANDED);
                return;
            }
        }
        // Settles only if this scroll actually left the sheet between stable heights.
        if (!needsSettle) {
            return;
        }
        // Uses the vertical speed recorded by the VelocityTracker in dispatchTouchEvent.
        int targetState = computeTargetStateFromVelocity(false);
        settleToState(targetState, false);
        needsSettle = false;
    }

    /**
     * ViewDragHelper拖动回调，手指松开时根据速度归位到目标状态
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            if (!draggable) {
                return false;
            }
            // A drag already under way is not captured again.
            if (state == STATE_DRAGGING) {
                return false;
            }
            // When the press is inside the scrolling child, the sheet takes the drag only if the
            // child cannot scroll at all, or in the WebView cases below; otherwise the
            // nested-scroll callbacks move the sheet.
            if (isNestedScrollingChildFound) {
                View scrollingChild = getScrollingChild();
                // 可滚动子View上下都无法滚动时，由sheet接管拖动
                if (scrollingChild != null && nestedScrollDirection != SCROLL_NONE) {
                    if (!ViewGroupUtils.canScrollVertically(scrollingChild, SCROLL_UP, recyclerViewCanScrollOptEnable)
                            && !ViewGroupUtils.canScrollVertically(scrollingChild, SCROLL_DOWN, recyclerViewCanScrollOptEnable)) {
                        return true;
                    }
                }
                if (nestedWebViewScrollEnable && scrollingChild instanceof WebView) {
                    if (state == STATE_HALF_EXPANDED) {
                        return true;
                    }
                    // 全屏状态下向下拖动且WebView已无法继续向该方向滚动
                    if (state == STATE_EXPANDED && nestedScrollDirection < 0
                            && !ViewGroupUtils.canScrollVertically(scrollingChild, nestedScrollDirection,
                            recyclerViewCanScrollOptEnable)) {
                        return true;
                    }
                }
                return false;
            }
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scrollingChild = getScrollingChild();
                if (scrollingChild != null && ViewGroupUtils.canScrollVertically(scrollingChild, SCROLL_UP, recyclerViewCanScrollOptEnable)) {
                    // scrollingChild还能向上滚动时优先由其处理
                    return false;
                }
            }
            // Any other press on the sheet starts a direct vertical drag.
            return true;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeps the child's top between the view's top edge and its bottom edge, so the sheet
            // can neither rise above full height nor sink below collapsed.
            return MathUtils.clamp(top, 0, getHeight());
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A positive vertical range lets ViewDragHelper treat vertical movement past touch
            // slop as a drag.
            return getHeight();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // A positive dy moves the child down, so the visible height shrinks; example: 1000 px
            // with dy 30 becomes 970 px.
            setCurrentHeightInternal(currentHeight - dy);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Only the start of dragging is forwarded; settling and resting states are set by
            // settleToState and SettleRunnable.
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        /**
         * @param releasedChild 对应的child就是decorView
         */
        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // ViewDragHelper reports yvel as positive for a downward release.
            int targetState = computeTargetStateFromFling(yvel);
            settleToState(targetState, true);
        }
    }

    /**
     * 根据速度计算底部sheet的最终状态
     *
     * @param flingVelocity 速度值
     * @return 目标状态
     */
    @State
    private int computeTargetStateFromFling(float flingVelocity) {
        // A positive speed means the sheet is moving down. A speed above ViewDragHelper's minimum
        // picks a state by direction; a slower release picks the state nearest to currentHeight.
        @State int targetState;
        float minflingVelocity = viewDragHelper.getMinVelocity();
        if (Math.abs(flingVelocity) > minflingVelocity) {
            // 速度值大于临界值
            if (flingVelocity > 0) {
                // 判断方向，向下滑动
                if (halfExpandedEnable && getHalfExpandedHeight() < getHeight() && dragToHalfExpandedEnable) {
                    // Example: view 2000 px, half 1000 px, currentHeight 1400 px: a downward fling
                    // stops at half.
                    if (currentHeight > getHalfExpandedHeight()) {
                        targetState = STATE_HALF_EXPANDED;
                    } else if (flingVelocity > (minflingVelocity * 25)
                            || currentHeight < getHalfExpandedHeight() - PixelUtil.toPixelFromDIP(getContext(), 100f)
                            // 低于关闭比例也会关闭
                            || currentHeight <= (getHalfExpandedHeight() * closeHeightRatio)) {
                        targetState = STATE_COLLAPSED;
                    } else {
                        // 否则回弹
                        targetState = STATE_HALF_EXPANDED;
                    }
                } else {
                    // Without a usable half state, every fast downward fling closes the sheet.
                    targetState = STATE_COLLAPSED;
                }
            } else {
                // 向上滑动
                if (halfExpandedEnable && getHalfExpandedHeight() < getHeight() && currentHeight <= getHalfExpandedHeight()) {
                    if (dragToHalfExpandedEnable) {
                        targetState = STATE_HALF_EXPANDED;
                    } else {
                        // 不允许拖动到半屏时，只有上一个稳态是半屏才回到半屏
                        if (lastStableState == STATE_HALF_EXPANDED && currentHeight < getHalfExpandedHeight()) {
                            targetState = STATE_HALF_EXPANDED;
                        } else {
                            targetState = STATE_EXPANDED;
                        }
                    }
                } else {
                    targetState = STATE_EXPANDED;
                }
            }
        } else {
            // 比较当前高度，到达最接近的状态
            if (!halfExpandedEnable || getHalfExpandedHeight() >= getHeight()) {
                if (currentHeight < (getHeight() * getExpandedCloseHeightRatio())) {
                    targetState = STATE_COLLAPSED;
                } else {
                    targetState = STATE_EXPANDED;
                }
            } else {
                // Starting from full height without drag-to-half uses the same single threshold,
                // so the sheet never rests at half.
                if (lastStableState == STATE_EXPANDED && !dragToHalfExpandedEnable) {
                    // 从全屏状态起始且不允许拖动到半屏
                    if (currentHeight < (getHeight() * getExpandedCloseHeightRatio())) {
                        targetState = STATE_COLLAPSED;
                    } else {
                        targetState = STATE_EXPANDED;
                    }
                } else {
                    // Example: view 2000 px, half 1000 px, ratio 0.85: below 850 collapses, 850 to
                    // 1499 rests at half, and 1500 or more expands, since (1000 + 2000) / 2 is
                    // 1500.
                    if (currentHeight < (getHalfExpandedHeight() * closeHeightRatio)) {
                        targetState = STATE_COLLAPSED;
                    } else if (currentHeight < (getHalfExpandedHeight() + getHeight()) / 2) {
                        targetState = STATE_HALF_EXPANDED;
                    } else {
                        targetState = STATE_EXPANDED;
                    }
                }
            }
        }
        return targetState;
    }

    /**
     * 根据X或Y方向的速度计算目标最终状态
     *
     * @param useXVelocity 是否使用X方向速度
     * @return 目标状态
     */
    @State
    private int computeTargetStateFromVelocity(boolean useXVelocity) {
        // The horizontal swipe passes true, so a rightward speed counts as positive, that is as a
        // downward fling.
        final float velocity = useXVelocity ? getXVelocity() : getYVelocity();
        return computeTargetStateFromFling(velocity);
    }

    /**
     * Repeated values are ignored, so callbacks and relayouts run once for each real change in
     * height.
     */
    private void setCurrentHeightInternal(int currentHeight) {
        // 增加currentHeight变化判断，有可能中间状态有重复的
        if (currentHeight != this.currentHeight) {
            this.currentHeight = currentHeight;
            // Auto-fit resizing waits until the view has been laid out and has a height.
            if (heightMode == HEIGHT_MODE_AUTO_FIT && getHeight() > 0) {
                // The React path resizes only the core view; other contexts request a layout so
                // that onMeasure runs again with the new height.
                if (isReactContext()) {
                    // 只重新布局sheet子View，不触发整体requestLayout
                    layoutSheetChild(true);
                } else {
                    requestLayout();
                }
            }
            // Callers set the state before the height, so onSlide already receives the new state.
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onSlide(this, state, currentHeight);
            }
            // Please note that this could be null.
            if (bottomSheetCallback != null) {
                bottomSheetCallback.onSlide(this, state, currentHeight);
            }
        }
    }

    /**
     * Callbacks fire only on a real change, but lastStableState is checked even when the state is
     * unchanged.
     */
    private void setStateInternal(@State int state) {
        if (state != this.state) {
            this.state = state;
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onStateChanged(this, state);
            }
            // Please note that this could be null.
            if (bottomSheetCallback != null) {
                bottomSheetCallback.onStateChanged(this, state);
            }
        }
        if (state != lastStableState
                && (state == STATE_COLLAPSED || state == STATE_HALF_EXPANDED || state == STATE_EXPANDED)) {
            // 稳定状态有三种 - 全屏、半屏、collapse(0高度)
            lastStableState = state;
        }
    }

    /**
     * state设置为STATE_SETTLING，做自动滑动相关操作
     */
    private void settleToState(@State int state, boolean fromTouch) {
        // Without a child there is nothing to move, and the state stays as it is.
        View child = getChild();
        if (child == null) {
            return;
        }
        // 计算 top 高度
        int stateTop = 0;
        if (state == STATE_HALF_EXPANDED) {
            int halfExpandedHeight = getHalfExpandedHeight();
            stateTop = getHeight() - halfExpandedHeight;
        } else if (state == STATE_COLLAPSED) {
            stateTop = getHeight();
        }
        // settleCapturedViewAt needs the view captured by the current drag and is used on release;
        // smoothSlideViewTo can move the child at any time. Both return true while movement is
        // left.
        final boolean shouldSettle = fromTouch ? viewDragHelper.settleCapturedViewAt(child.getLeft(), stateTop) : viewDragHelper.smoothSlideViewTo(child, child.getLeft(), stateTop);
        // False means the child is already at the target, so the state is set at once, without
        // SETTLING.
        if (shouldSettle) {
            setStateInternal(STATE_SETTLING);
            if (settleRunnable == null) {
                settleRunnable = new SettleRunnable(child, state);
            }
            // settleRunnable尚未post
            if (!settleRunnable.isPosted) {
                settleRunnable.targetState = state;
                ViewCompat.postOnAnimation(child, settleRunnable);
                settleRunnable.isPosted = true;
            } else {
                settleRunnable.targetState = state;
            }
        } else {
            setStateInternal(state);
        }
    }

    /**
     * Steps the ViewDragHelper animation on each animation frame and sets the final state when it
     * ends.
     */
    private class SettleRunnable implements Runnable {

        private final View view;

        private int targetState;

        private boolean isPosted;

        SettleRunnable(View view, int state) {
            this.view = view;
            targetState = state;
        }

        @Override
        public void run() {
            // Each step moves the child, and onViewPositionChanged updates currentHeight; the
            // runnable posts itself again until the animation is done.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                // When the half height equals the full height, a settle to half actually fills the
                // view, so it is reported as EXPANDED.
                if (state == STATE_SETTLING && targetState == STATE_HALF_EXPANDED && getHeight() > 0
                        && getHalfExpandedHeight() == getHeight() && currentHeight == getHeight()) {
                    // 半屏高度等于整体高度时，实际为全屏状态
                    setStateInternal(STATE_EXPANDED);
                } else {
                    setStateInternal(targetState);
                }
            }
            isPosted = false;
        }
    }

    /**
     * 半屏状态的高度
     *
     * @return px
     */
    private int getHalfExpandedHeight() {
        // Example: view 2000 px with value -1 gives 1000 px; with 2500 px it gives 2000 px.
        if (halfExpandedHeight > 0) {
            return Math.min(getHeight(), halfExpandedHeight);
        }
        return getHeight() / 2;
    }

    /**
     * 嵌套滚动时移动sheet，并记录消耗的滚动距离
     */
    private void scrollSheetBy(@NonNull View target, int dy, int[] consumed) {
        // Positive dy means the content is scrolling toward its bottom; the sheet grows first.
        // Example: view 2000 px, currentHeight 1900 px, dy 150: the sheet takes 100 px and reaches
        // full height, and the child scrolls the other 50 px.
        if (dy > 0) {
            if (currentHeight < getHeight()) {
                // 尚未达到展开状态，向上滚动
                int scrollY = Math.min(getHeight() - currentHeight, dy);
                View child = getChild();
                if (child != null) {
                    ViewCompat.offsetTopAndBottom(child, -scrollY);
                    touchState = TOUCH_STATE_SCROLLING;
                }
                int currentH = currentHeight + scrollY;
                setStateInternal(currentH >= getHeight() ? STATE_EXPANDED : STATE_DRAGGING);
                setCurrentHeightInternal(currentH);
                // needsSettle is set only when the sheet really moved; reaching full height leaves
                // state EXPANDED, so it is false then.
                if (scrollY > 0) {
                    needsSettle = (state == STATE_DRAGGING);
                }
                // 告诉子View已消耗的竖直滚动距离
                if (consumed != null) {
                    consumed[1] = scrollY;
                }
            }
        } else if (dy < 0) {
            // The sheet shrinks only once the child is at its top. Example: currentHeight 50 px
            // and dy -80 take -50 px and collapse the sheet.
            if (!ViewGroupUtils.canScrollVertically(target, SCROLL_UP, recyclerViewCanScrollOptEnable)) {
                // 子View已无法继续向上滚动时，sheet向下移动
                if (currentHeight > 0) {
                    int scrollY = Math.max(-currentHeight, dy);
                    View child = getChild();
                    if (child != null) {
                        ViewCompat.offsetTopAndBottom(child, -scrollY);
                        touchState = TOUCH_STATE_SCROLLING;
                    }
                    int currentH = currentHeight + scrollY;
                    setStateInternal(currentH <= 0 ? STATE_COLLAPSED : STATE_DRAGGING);
                    setCurrentHeightInternal(currentH);
                    needsSettle = (state == STATE_DRAGGING);
                    // 告诉子View已消耗的竖直滚动距离
                    if (consumed != null) {
                        consumed[1] = scrollY;
                    }
                }
            }
        }
    }

    /**
     * 跟随手势dragSheet一个位移，主要用于onTouchEvent **MOVE**
     *
     * @param dy 位移距离，正代表增加sheet高度，负代表减小sheet高度
     * @return 消耗的距离
     */
    private int dragSheetBy(int dy) {
        // Same limits as scrollSheetBy but marks the horizontal drag route and returns the
        // distance used, 0 when the sheet is already at that limit.
        if (dy > 0) {
            if (currentHeight < getHeight()) {
                // 如果不是展开状态，才进行位移
                int scrollY = Math.min(getHeight() - currentHeight, dy);
                View child = getChild();
                if (child != null) {
                    ViewCompat.offsetTopAndBottom(child, -scrollY);
                    touchState = TOUCH_STATE_DRAGGING;
                }
                int currentH = currentHeight + scrollY;
                setStateInternal(currentH >= getHeight() ? STATE_EXPANDED : STATE_DRAGGING);
                setCurrentHeightInternal(currentH);
                return scrollY;
            }
        } else if (dy < 0) {
            if (currentHeight > 0) {
                int scrollY = Math.max(-currentHeight, dy);
                View child = getChild();
                if (child != null) {
                    ViewCompat.offsetTopAndBottom(child, -scrollY);
                    touchState = TOUCH_STATE_DRAGGING;
                }
                int currentH = currentHeight + scrollY;
                setStateInternal(currentH <= 0 ? STATE_COLLAPSED : STATE_DRAGGING);
                setCurrentHeightInternal(currentH);
                return scrollY;
            }
        }
        return 0;
    }

    /**
     * onTouchEvent()方法中处理水平拖拽以及点击遮罩关闭
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MOVE drives the horizontal drag, UP may close on an outside tap, and both UP and CANCEL
        // end a drag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                // The delta is taken from the previous move, or from the down point recorded in
                // onInterceptTouchEvent.
                int dx = currentX - lastMoveX;
                int currentY = (int) event.getY();
                lastMoveX = currentX;
                lastMoveY = currentY;
                if (touchState == TOUCH_STATE_DRAGGING) {
                    // A rightward move becomes a negative height change, scaled by the density
                    // ratio; example: dx 10 with scale 1.5 shrinks the sheet by 15 px.
                    dragSheetBy(-((int) (dx * pixelDensityScale)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap outside the content closes only a half-expanded sheet, with animation;
                // execution then falls into the CANCEL case to end any drag and reset touchState.
                if (maskClosable && isTouchOutsideContent) {
                    if (state == STATE_HALF_EXPANDED) {
                        // 点击在内容之外，关闭
                        close(true);
                    }
                }
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_DRAGGING) {
                    // 触摸拖动结束
                    settleToNearestState();
                }
                touchState = TOUCH_STATE_IDLE;
                break;
        }

        // Consumes outside-content events while half expanded, so ViewDragHelper does not start a
        // drag from the mask.
        if (maskClosable && isTouchOutsideContent) {
            if (state == STATE_HALF_EXPANDED) {
                return true;
            }
        }

        if (viewDragHelper != null) {
            viewDragHelper.processTouchEvent(event);
        }

        // Reports the event as handled only while a ViewDragHelper drag is active.
        return (state == STATE_DRAGGING);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears the per-gesture caches and recomputes draggable before any child sees the
                // new press.
                resetTouchTracking();
                lastDispatchX = (int) event.getX();
                lastDispatchY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int dx = x - lastDispatchX;
                int dy = y - lastDispatchY;
                lastDispatchX = x;
                lastDispatchY = y;
                // The direction is taken only from moves that are more vertical than horizontal,
                // using the distance since the previous dispatched event.
                if (Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0) {
                        // 本次事件手指向下滑动
                        nestedScrollDirection = SCROLL_UP;
                    } else {
                        nestedScrollDirection = SCROLL_DOWN;
                    }
                }
                break;
            default:
                break;
        }
        // The tracker is recycled on each ACTION_DOWN and recreated here, so it holds only the
        // current gesture, ACTION_DOWN included.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // 将对应的触摸事件加入到velocityTracker中去,加入之后，就可以得到当前触摸点的速度值
        velocityTracker.addMovement(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 获取当前x方向速度，单位 - 像素/秒
     */
    private float getXVelocity() {
        if (velocityTracker == null) {
            return 0;
        }
        // Units of 1000 give pixels per second, capped at the system maximum fling speed.
        velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        return velocityTracker.getXVelocity(activePointerId);
    }

    private float getYVelocity() {
        if (velocityTracker == null) {
            return 0;
        }
        velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        return velocityTracker.getYVelocity(activePointerId);
    }

    /**
     * 滚动到最近的状态
     */
    private void settleToNearestState() {
        // A sheet already at full height becomes expanded with no animation.
        if (getHeight() > 0 && currentHeight >= getHeight()) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        // The horizontal swipe route uses the X speed, so a quick rightward flick closes the
        // sheet.
        int targetState = computeTargetStateFromVelocity(true);

        // 从全屏状态拖动时不停留在半屏，直接关闭
        if (targetState == STATE_HALF_EXPANDED && lastStableState == STATE_EXPANDED) {
            targetState = STATE_COLLAPSED;
        }
        settleToState(targetState, false);
    }

    /**
     * 获得全屏状态下的关闭比例
     *
     * @return 比例
     */
    public float getExpandedCloseHeightRatio() {
        // Example: 0.9 is used as it is; 0 or less falls back to closeHeightRatio, such as 0.85.
        return expandedCloseHeightRatio <= 0 ? closeHeightRatio : expandedCloseHeightRatio;
    }

    /**
     * One shared listener, so attachScrollListener can remove it before adding it and never
     * registers it twice.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            View child = getChild();
            // Moves the sheet only when flings are handed over, dragging is allowed, no nested
            // scroll is already moving it, and the sheet is not at full height.
            if (nestedRecyclerViewFlingEnable && draggable && !isNestedScrollInProgress && child != null) {
                if (child.getTop() > 0) {
                    // 此处相当于简单的实现了NestedScrollingParent中的scroll回调
                    scrollSheetBy(recyclerView, dy, null);
                    // If the fling left the sheet between stable heights, the list is stopped and
                    // the sheet settles from the vertical speed.
                    if (needsSettle) {
                        // 手指已离开，sheet停在稳定高度之间时归位
                        recyclerView.stopScroll();
                        settleToState(computeTargetStateFromVelocity(false), false);
                        needsSettle = false;
                    }
                }
            }
        }

    };

    /**
     * 给可滚动子View加上滚动监听，使其fling滚动能联动sheet
     */
    private void attachScrollListener(@NonNull View scrollingChild) {
        // View.setOnScrollChangeListener needs API 23; it replaces any listener the ScrollView had
        // before.
        if (nestedScrollViewFlingEnable && scrollingChild instanceof ScrollView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((ScrollView) scrollingChild).setOnScrollChangeListener(new OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        View child = getChild();
                        // Positive dy means the content scrolled toward its bottom, matching the
                        // dy sign of scrollSheetBy.
                        final int dy = scrollY - oldScrollY;
                        if (!isNestedScrollInProgress && draggable && child != null && child.getTop() > 0) {
                            // 此处相当于简单的实现了NestedScrollingParent中的scroll回调
                            scrollSheetBy(scrollingChild, dy, null);
                        }
                    }
                });
                return;
            }
        } else if (scrollingChild instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollingChild;
            // Removing first keeps repeated presses from adding the listener more than once; it is
            // added only while handing over flings is enabled.
            recyclerView.removeOnScrollListener(scrollListener);
            if (nestedRecyclerViewFlingEnable) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * 判断坐标点是否落在view的区域内
     *
     * @return 是否在view内
     */
    private boolean isPointInView(View view, int px, int py) {
        // The point is in this view's coordinates, and the Rect goes back to the pool in the
        // finally block even if the test throws.
        Rect tempRect = obtainRect();
        getDescendantRect(view, tempRect);
        try {
            boolean contains = tempRect.contains(px, py);
            return contains;
        } finally {
            releaseRect(tempRect);
        }
    }

    /**
     * 复用rect
     *
     * @return 缓存的 Rect
     */
    @NonNull
    private static Rect obtainRect() {
        Rect rect = RECT_POOL.acquire();
        return rect == null ? new Rect() : rect;
    }

    private static void releaseRect(@NonNull Rect rect) {
        // Emptied before release, so the next acquire starts from a clean Rect.
        rect.setEmpty();
        RECT_POOL.release(rect);
    }

    /**
     * @param descendant 目标view
     * @param out        保存descendant相对于本view的矩形区域
     */
    private void getDescendantRect(View descendant, Rect out) {
        ViewGroupUtils.getDescendantRect(this, descendant, out);
    }

    private void resetTouchTracking() {
        activePointerId = INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        scrollingChildRef = null;
        coreViewRef = null;
        nestedScrollDirection = SCROLL_NONE;
        updateDraggable();
    }

    /**
     * Conditional mode reads the state at the moment of ACTION_DOWN, so an expanded sheet stays
     * undraggable for the rest of that gesture.
     */
    private void updateDraggable() {
        switch (dragMode) {
            case DRAG_MODE_DISABLED:
                draggable = false;
                break;
            case DRAG_MODE_CONDITIONAL:
                draggable = (state != STATE_EXPANDED);
                break;
            case DRAG_MODE_ALWAYS:
            default:
                draggable = true;
        }
    }


    /**
     * The sheet content is always child 0; any other children are not moved by the sheet.
     */
    private View getChild() {
        if (getChildCount() > 0) {
            return getChildAt(0);
        }
        return null;
    }

    /**
     * Returns the cached core view, or searches child 0; with no match and a single child, that
     * child itself becomes the core view.
     */
    private View getCoreView() {
        View coreView = coreViewRef != null ? coreViewRef.get() : null;

        if (coreView == null && getChildCount() > 0) {
            View child = getChildAt(0);
            coreView = findCoreView(child);
            if (coreView != null) {
                coreViewRef = new WeakReference<>(coreView);
            } else if (child != null && getChildCount() <= 1) {
                coreView = child;
                coreViewRef = new WeakReference<>(coreView);
            }
        }
        return coreView;
    }

    @Nullable
    private View findCoreView(View viewGroup) {
        // Pre-order depth-first search: the first matching view wins, and its children are not
        // searched.
        if (viewGroup instanceof IRCTBottomContentView
                || CORE_VIEW_TAG.equals(viewGroup.getContentDescription())) {
            return viewGroup;
        }

        if (viewGroup instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) viewGroup;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = findCoreView(vg.getChildAt(i));
                if (childView != null) {
                    return childView;
                }
            }
        }
        return null;
    }

    /**
     * 获取sheet内的可滚动子View
     */
    private View getScrollingChild() {
        // If the first search finds nothing, setupScrollView prepares the hierarchy and the search
        // runs once more; a found view is cached until the next ACTION_DOWN.
        View scrollingChild = scrollingChildRef != null ? scrollingChildRef.get() : null;

        if (scrollingChild == null && getChildCount() > 0) {
            View child = getChildAt(0);
            if (ViewGroupUtils.findScrollingChild(child) == null) {
                setupScrollView(child);
            }
            scrollingChild = ViewGroupUtils.findScrollingChild(child);
            if (scrollingChild != null) {
                scrollingChildRef = new WeakReference<>(scrollingChild);
            }
        }
        return scrollingChild;
    }

    /**
     * 为ScrollView开启嵌套滚动，为WebView打上嵌套滚动标记
     *
     * @param view
     */
    private void setupScrollView(View view) {
        // The recursion stops at the first ScrollView or WebView on each branch; their children
        // are not visited.
        if (view == null) {
            return;
        }
        if (view instanceof ScrollView) {
            view.setNestedScrollingEnabled(true);
        } else if (view instanceof WebView) {
            view.setTag(R.id.react_test_id, "nestedscroll.target");
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setupScrollView(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * 打开 Sheet
     *
     * @param halfExpanded 是否为半屏显示，仅在支持半屏时生效
     * @param animated     是否需要动画
     */
    public void show(boolean halfExpanded, boolean animated) {
        FLog.i(TAG, "show halfExpanded:" + halfExpanded + ", animate:" + animated);
        // The sheet opens fully unless half expansion is both enabled and asked for.
        int targetState = (!halfExpandedEnable || !halfExpanded) ? STATE_EXPANDED : STATE_HALF_EXPANDED;
        if (!animated) {
            if (halfExpandedEnable && halfExpanded) {
                setStateInternal(STATE_HALF_EXPANDED);
                int halfExpandedHeight = getHalfExpandedHeight();
                // Before the first layout getHeight() is 0, so the height is skipped; onLayout
                // sets it later because the state is already HALF_EXPANDED.
                if (halfExpandedHeight > 0) {
                    setCurrentHeightInternal(halfExpandedHeight);
                }
            } else {
                setStateInternal(STATE_EXPANDED);
                // Before layout this stores 0; onLayout replaces it with the real height because
                // the state is EXPANDED.
                setCurrentHeightInternal(getHeight());
            }
            requestLayout();
            return;
        }
        // With a layout pending, the settle is posted so that it runs against the laid-out height.
        if (isLayoutRequested()) {
            final int finalTargetState = targetState;
            post(new Runnable() {
                @Override
                public void run() {
                    settleToState(finalTargetState, false);
                }
            });
        } else {
            settleToState(targetState, false);
        }
    }

    /**
     * 关闭 Sheet
     */
    public void close(boolean closeAnimated) {
        FLog.i(TAG, "close animate:" + closeAnimated);
        if (closeAnimated) {
            if (isLayoutRequested()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        settleToState(STATE_COLLAPSED, false);
                    }
                });
            } else {
                settleToState(STATE_COLLAPSED, false);
            }
        } else {
            // Closing without animation sets the state and height at once and lays the sheet out
            // again.
            setStateInternal(STATE_COLLAPSED);
            setCurrentHeightInternal(0);
            requestLayout();
        }
    }

    /**
     * 设置半屏显示状态的高度
     *
     * @param halfExpandedHeight 高度,px
     */
    public void setHalfExpandedHeight(int halfExpandedHeight) {
        FLog.i(TAG, "setHalfExpandedHeight height:" + halfExpandedHeight + ", mHalfExpandedHeight:" + this.halfExpandedHeight + ", mState:" + state);
        // Values of zero or less are ignored, so the last positive height, or the half-of-view
        // default, stays in use.
        if (halfExpandedHeight > 0) {
            this.halfExpandedHeight = halfExpandedHeight;
            if (state == STATE_HALF_EXPANDED) {
                setCurrentHeightInternal(halfExpandedHeight);
            }
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        // Also steps ViewDragHelper's settle during drawing and asks for another frame while
        // movement remains.
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public abstract static class BottomSheetCallback {

        public abstract void onSlide(@NonNull RCTBottomSheetView bottomSheetView, int state, int slideHeight);

        public abstract void onStateChanged(@NonNull RCTBottomSheetView bottomSheetView, int newState);

    }

    public void addBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        // A callback already in the list is not added again, so it is never notified twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Replaces the single callback; the list from addBottomSheetCallback is kept as it is.
     */
    public void setBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        this.bottomSheetCallback = callback;
    }

    public void setCloseHeightRatio(float ratio) {
        closeHeightRatio = ratio;
    }

    public int getState() {
        return this.state;
    }

    public void setDragMode(int mode) {
        // Applied through updateDraggable on the next ACTION_DOWN.
        dragMode = mode;
    }

    public void setDragToHalfExpandedEnable(boolean dragToHalfExpandedEnable) {
        this.dragToHalfExpandedEnable = dragToHalfExpandedEnable;
    }

    public void setExpandedCloseHeightRatio(float ratio) {
        expandedCloseHeightRatio = ratio;
    }

    public void setHalfExpandedEnable(boolean halfExpandedEnable) {
        this.halfExpandedEnable = halfExpandedEnable;
    }

    public void setHorizontalDragEnable(boolean b) {
        horizontalDragEnable = b;
    }

    private int getMinHeightForAutoFit() {
        // Example: view 1500 px with a minimum of 2000 px gives 1500 px.
        return Math.min(getHeight(), minHeightForAutoFit);
    }

    public void setHeightMode(int mode) {
        this.heightMode = mode;
        // A layout pass is needed because the mode changes how onMeasure and layoutSheetChild size
        // the content.
        requestLayout();
    }

    public void setMaskClosable(boolean closable) {
        maskClosable = closable;
    }

    public void setMaskClosableOptEnable(boolean maskClosableOptEnable) {
        this.maskClosableOptEnable = maskClosableOptEnable;
    }

    public void setMinHeightForAutoFit(int height) {
        FLog.i(TAG, "setMinHeightForAutoFit minHeight:" + height);
        this.minHeightForAutoFit = height;
        requestLayout();
    }

    public void setNestedRecyclerViewFlingEnable(boolean nestedRecyclerViewFlingEnable) {
        this.nestedRecyclerViewFlingEnable = nestedRecyclerViewFlingEnable;
    }

    public void setNestedScrollViewFlingEnable(boolean nestedScrollViewFlingEnable) {
        this.nestedScrollViewFlingEnable = nestedScrollViewFlingEnable;
    }

    public void setNestedWebViewScrollEnable(boolean nestedWebViewScrollEnable) {
        this.nestedWebViewScrollEnable = nestedWebViewScrollEnable;
    }

    public void setRecyclerViewCanScrollOptEnable(boolean b) {
        recyclerViewCanScrollOptEnable = b;
    }

}
