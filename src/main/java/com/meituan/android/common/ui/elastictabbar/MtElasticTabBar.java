/*
 * Lays out a horizontal row of TabView children and paints gradient rounded rectangles behind
 * them, all driven by a collapse progress from 0 (expanded) to 1 (collapsed). setTabs builds the
 * tabs, setCurrentTab marks one selected and, when fully collapsed, animates its background
 * sliding over from the previous tab, and setCollapseProgress changes the bar height, corner
 * radius, unselected background fade and each tab's own collapse. snapProgress animates the
 * progress to the nearer end. The two backgrounds are created in the first onLayout, so
 * setCollapseProgress and the background drawing do nothing before then. With five or more tabs
 * inside a HorizontalScrollView, scrollToTab centers the selected tab and defers the scroll until
 * layout when needed.
 */
package com.meituan.android.common.ui.elastictabbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meituan.android.common.ui.R;

import java.util.List;

public class MtElasticTabBar extends LinearLayout{

    /**
     * 最小圆角
     */
    private float minCornerRadius = 0;

    /**
     * inset
     */
    private float insetPx = 0;

    /**
     * 全展开高度
     */
    private int expandedHeight;

    /**
     * 收起高度
     */
    private int collapsedHeight;

    /**
     * tab间隔
     */
    private int tabGap;

    /**
     * 选择上色值
     */
    private int[] selectColors;

    /**
     * 常规上色值
     */
    private int[] normalColors;

    /**
     * 常规tab宽度
     */
    private int normalTabWidth;

    /**
     * 是否需要平滑滚动, 默认true
     */
    private boolean smoothScroll = true;

    /**
     * 需要滚到这个view去
     */
    private View pendingScrollView = null;

    /**
     * 当前选择的Tab
     */
    private int selectedTab;

    /**
     * 收起进度
     */
    private float progress;

    /**
     * Tab count
     */
    private int tabCount;

    /**
     * 上一个选择的Tab
     */
    private int previousTab;

    /**
     * Drawable
     */
    private GradientDrawable selectedBackground, normalBackground;

    /**
     * Non-null only while a tab-switch animation runs; tab clicks are ignored during that time.
     */
    private Animator currentAnimator;

    private TabSwitchListener tabSwitchListener;

    /**
     * 两个矩形的宽度偏移量
     */
    private int widthDelta;

    /**
     * 两个矩形的左偏移量
     */
    private int leftDelta;

    /**
     * 动画进度
     */
    private float animValue;

    /**
     * setCollapseProgress posts this to the message queue instead of asking for layout inside the
     * call, and each post triggers one more layout request.
     */
    private Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public MtElasticTabBar(Context context) {
        this(context, null);
    }

    public MtElasticTabBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtElasticTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.HORIZONTAL);

		// LinearLayout skips onDraw when it has no background, and the tab backgrounds are painted
		// in onDraw, so drawing must be enabled here.
		setWillNotDraw(false);

        collapsedHeight = expandedHeight = tabGap = normalTabWidth = 0;
        // Both gradient stops start with the same color, so without the start and end attributes
        // each background is a solid color.
        selectColors = new int[]{0xFFFF0000, 0xFFFF0000};
        normalColors = new int[]{0xFFCCCCCC, 0xFFCCCCCC};

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MtElasticTabBar, defStyleAttr, 0);

        // Defaults are given in dp and turned into pixels for this screen; the layout attributes
        // read below replace the 3dp, 55dp, 35dp and 120dp values when present.
        minCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        insetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);

        tabGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics);
        expandedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, displayMetrics);
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, displayMetrics);
        normalTabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, displayMetrics);

        if (null != typedArray) {
            tabGap = typedArray.getDimensionPixelSize(R.styleable.MtElasticTabBar_tab_gap, tabGap);
            expandedHeight = typedArray.getDimensionPixelSize(R.styleable.MtElasticTabBar_expand_height, expandedHeight);
            collapsedHeight = typedArray.getDimensionPixelSize(R.styleable.MtElasticTabBar_collapse_height, collapsedHeight);
            selectColors[0] = typedArray.getColor(R.styleable.MtElasticTabBar_select_color_start, selectColors[0]);
            selectColors[1] = typedArray.getColor(R.styleable.MtElasticTabBar_select_color_end, selectColors[1]);
            normalColors[0] = typedArray.getColor(R.styleable.MtElasticTabBar_normal_color_start, normalColors[0]);
            normalColors[1] = typedArray.getColor(R.styleable.MtElasticTabBar_normal_color_end, normalColors[1]);
            normalTabWidth = typedArray.getDimensionPixelSize(R.styleable.MtElasticTabBar_normal_tab_width, normalTabWidth);

            typedArray.recycle();
        }

        // -1 means nothing is selected; onDraw paints no backgrounds until setCurrentTab picks a
        // tab.
        selectedTab = -1;
        progress = 0.0f;

        animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // animValue goes from 1 to 0 and scales widthDelta and leftDelta in onDraw, so
                // each frame needs a redraw.
                animValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        };

        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                currentAnimator = animator;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Cleared only when the finishing animator is the one recorded, so an older
                // animator that ends late cannot clear a newer one.
                if (currentAnimator == animator) {
                    currentAnimator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (currentAnimator == animator) {
                    currentAnimator = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                currentAnimator = animator;
            }
        };
    }

    /**
     * 设置需要用到的View，注意，View必须含有titleViewId所指定id的子View，需要在这个子View上实现clone动画
     * 如果views为空，将不更新
     *
     * @param views 要加入ElasticTabBar的View
     * @param titleViewId titleView的id
     */
    public void setTabs(List<View> views, @IdRes int titleViewId) {
        // A null or empty list leaves the current tabs untouched; otherwise all children are
        // replaced and the selection is reset, so the next setCurrentTab call applies for any
        // valid index.
        if ((views != null) && (!views.isEmpty())) {
            tabCount = views.size();

            removeAllViews();
            selectedTab = -1;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            if (layoutParams != null) {
                // Under five tabs the bar fills its parent and the tabs share the width equally;
                // with five or more each tab has normalTabWidth and the bar wraps its content so
                // it can grow past its parent and be scrolled.
                if (tabCount < 5) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            for (int i = 0; i < tabCount; i++) {
                View view = views.get(i);
                TabView tabView = new TabView(getContext());

                tabView.setContent(view, titleViewId);

                final int index = i;

                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click is passed on only when a listener is set, no switch animation
                        // runs and progress is below 0.1 or above 0.9, so taps during a partial
                        // collapse are dropped; the listener has to call setCurrentTab itself.
                        if ((null != tabSwitchListener) &&
                                (null == currentAnimator) &&
                                ((Math.abs(progress) < 0.1f) || (Math.abs(progress) > 0.9f))) {
                            tabSwitchListener.onTabSelected(index, v);
                        }
                    }
                });

                LinearLayout.LayoutParams viewParams;

                if (tabCount < 5) {
                    viewParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    viewParams.weight = 1;
                } else {
                    viewParams = new LayoutParams(normalTabWidth, LayoutParams.WRAP_CONTENT);
                }

                // getChildCount counts the tabs already added, so every tab except the first gets
                // tabGap on its left.
                if (getChildCount() > 0) {
                    if (tabGap > 0) {
                        viewParams.leftMargin = tabGap;
                    }
                }

                addView(tabView, viewParams);
            }
        }
    }

    /**
     * 设置tab切换监听器
     *
     * @param tabSwitchListener listener
     */
    public void setTabSwitchListener(TabSwitchListener tabSwitchListener) {
        this.tabSwitchListener = tabSwitchListener;
    }

    /**
     * 设置当前显示的控制
     *
     * @param index 控件index
     */
    public void setCurrentTab(int index) {
        // Indexes outside 0 to tabCount-1 and the index already selected are ignored.
        if ((index >= 0) && (index < tabCount) && (selectedTab != index)){
            if (selectedTab != -1) {
                View preTabView = getChildAt(selectedTab);
                preTabView.setSelected(false);
            }

            previousTab = selectedTab;
            selectedTab = index;

            TabView currentTabView = (TabView) getChildAt(selectedTab);
            currentTabView.setSelected(true);

            // The first selection jumps straight to the tab; later ones scroll smoothly.
            scrollToTab(currentTabView, previousTab != -1);

            // The sliding animation runs only when a previous tab exists and progress is exactly
            // 1; otherwise the selected background simply moves on the next draw.
            if ((previousTab != -1) && (progress == 1.0f)) {
                TabView preTabView = (TabView) getChildAt(previousTab);

                // For example, a previous animated width of 200 and a current one of 150 give
                // widthDelta 50, so with animValue at 1 the drawn rectangle is 200 wide and offset
                // by leftDelta onto the previous tab, then it shrinks and moves onto the current
                // tab as animValue reaches 0.
                widthDelta = preTabView.getAnimatedWidth(1.0f, tabCount) - currentTabView.getAnimatedWidth(1.0f, tabCount);
                leftDelta = preTabView.getLeft() - currentTabView.getLeft();

                //动画
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                valueAnimator.addUpdateListener(animatorUpdateListener);
                // The animation runs animValue from 1 to 0 over 150 ms.
                valueAnimator.setDuration(150);
                valueAnimator.addListener(animatorListener);
                valueAnimator.start();
            } else {
                invalidate();
            }
        }
    }

    /**
     * 设置收起进度，0～1，0为全展开，1为全收起
     *
     * @param progress 进度
     */
    public void setCollapseProgress(float progress) {
        // Values outside 0 to 1, an unchanged value and calls before the first layout (backgrounds
        // still null) are ignored.
        if ((progress >= 0.0f) && (progress <= 1.0f) && (this.progress != progress)
                && (selectedBackground != null) && (normalBackground != null)) {

            // The radius goes from minCornerRadius up to half the height; with a height of 100 px,
            // a minimum of 3 px and progress 0.5 it is 3 + (50 - 3) * 0.5 = 26.5.
            float radius = minCornerRadius + (getHeight() / 2 - minCornerRadius) * progress;

            selectedBackground.setCornerRadius(radius);
            normalBackground.setCornerRadius(radius);

            // Unselected backgrounds fade linearly and are gone by 0.3; progress 0.15 gives alpha
            // 0.5, which is 127 out of 255.
            float alpha = (progress > 0.3f) ? 0.0f : 1.0f - progress / 0.3f;
            normalBackground.setAlpha((int) (alpha * 255));

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);

                if (view instanceof TabView) {
                    TabView tabView = (TabView) view;
                    tabView.setCollapseProgress(progress);
                }
            }

            // The height moves linearly from expanded to collapsed plus padding; with 165 px
            // expanded, 105 px collapsed, no padding and progress 0.5 it is 135 px. This needs
            // layout params to be present, so the bar must already have a parent.
            getLayoutParams().height = (int) (getPaddingTop() + getPaddingBottom() + expandedHeight - (expandedHeight - collapsedHeight) * progress);

            post(requestLayoutRunnable);

            // Stored last, so the unchanged-value check at the top compares against the value that
            // was fully applied.
            this.progress = progress;
        }
    }

    /**
     * 当松开手指，停止滚动时调用此方法，控制向上还是向下回弹
     */
    public void snapProgress() {
        // Below 0.5 the bar snaps open to 0, and at 0.5 or above it snaps closed to 1; 0.7 gives
        // delta 0.3 toward 1, while progress already at 0 or 1 gives delta 0 and nothing runs.
        final float start = progress;
        final float delta = (start < 0.5f) ? (0.0f - start) : (1.0f - start);

        if (Math.abs(delta) > 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, Math.abs(delta));

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Each frame moves progress by the animator's fraction from 0 to 1 and clamps
                    // it at the target, so starting at 0.7 it reaches 1 once the fraction hits
                    // 0.3.
                    float interval = animator.getAnimatedFraction();

                    if (delta >= 0) {
                        //回到1
                        setCollapseProgress((start + interval > 1.0f) ? 1.0f : start + interval);
                    } else {
                        //回到0
                        setCollapseProgress((start - interval < 0.0f) ? 0.0f : start - interval);
                    }
                }
            });

            valueAnimator.setDuration(500);
            valueAnimator.start();
        }
    }

    /**
     * Acts only on this bar's own children and only with five or more tabs, the case where the bar
     * is wider than its parent.
     */
    public void scrollToTab(View tabView, boolean smooth) {
        if ((tabView.getParent() != this) || (tabCount < 5)) {
            return;
        }

        ViewParent parent = getParent();

        // Only a direct HorizontalScrollView parent can be scrolled; any other parent makes this a
        // no-op.
        if (!(parent instanceof HorizontalScrollView)) {
            return;
        }

        HorizontalScrollView hsv = (HorizontalScrollView) parent;

        if (ViewCompat.isLaidOut(tabView)) {
            //如果布局完成，直接滚动过去
            int halfWidth = hsv.getWidth() / 2;
            // This scroll offset puts the tab's center at the middle of the scroll view; a tab
            // spanning 480 to 720 in a 720 px wide scroll view gives 600 - 360 = 240.
            int position = (tabView.getLeft() + tabView.getRight()) / 2 - halfWidth;

            if (smooth) {
                hsv.smoothScrollTo(position, getScrollY());
            } else {
                hsv.scrollTo(position, getScrollY());
            }
            
        } else {
            //如果尚未完成布局，记录下notVisible的载体，等layout后，再执行一次scrollToTab
            pendingScrollView = tabView;
            // Only the latest pending tab is kept; onLayout runs it once and then clears it.
            smoothScroll = smooth;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The radius is worked out again on every layout because it depends on the current height.
        float radius = minCornerRadius + (getHeight() / 2 - minCornerRadius) * progress;
        
        if (normalBackground == null) {
            // The gradients are created once, in the first layout, from the colors read in the
            // constructor.
            normalBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, normalColors);
        }

        normalBackground.setCornerRadius(radius);

        if (selectedBackground == null) {
            selectedBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, selectColors);
        }
        
        selectedBackground.setCornerRadius(radius);

        //如果有pending的scrollTo的任务，马上执行
        if (pendingScrollView != null) {
            scrollToTab(pendingScrollView, smoothScroll);
            pendingScrollView = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The backgrounds are painted before super.onDraw, and the children are drawn later, so
        // they sit on top. Each child is cast to TabView, which holds as long as children only
        // come from setTabs.
        if ((selectedTab != -1) && (selectedBackground != null) && (normalBackground != null)) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (i == selectedTab) {
                    TabView tabView = (TabView) getChildAt(i);
                    //上下inset距离
                    int insetY = (int) (insetPx * progress);
                    // deltaAnim is half the space between the tab width and the rectangle width,
                    // so the selected rectangle stays centered on the tab, shifted by deltaLeft
                    // while the switch animation runs; the top and bottom inset grows from 0 to
                    // insetPx as progress goes to 1.
                    int deltaAnim = (int) (((tabView.getWidth() - (tabView.getAnimatedWidth(progress, tabCount) + widthDelta * animValue)) / 2));
                    int deltaLeft = (int) (leftDelta * animValue);
                    //矩形左、上、右、下
                    selectedBackground.setBounds(tabView.getLeft() + deltaAnim + deltaLeft, tabView.getTop() + insetY, tabView.getRight() - deltaAnim + deltaLeft, tabView.getBottom() - insetY);
                    selectedBackground.draw(canvas);
                } else if (progress < 0.3f) {
                    // Unselected backgrounds are drawn only below 0.3, the same point where
                    // setCollapseProgress brings their alpha to 0.
                    TabView tabView = (TabView) getChildAt(i);
                    normalBackground.setBounds(tabView.getLeft(), tabView.getTop(), tabView.getRight(), tabView.getBottom());
                    normalBackground.draw(canvas);
                }
            }
        }

        super.onDraw(canvas);
    }

    //动画相关
    //动画进度监听器
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    //动画状态监听器
    private Animator.AnimatorListener animatorListener;

    public int getTabCount() {
        return tabCount;
    }

    /**
     * 获取折叠进度
     *
     * @return 进度
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 获取低矮状态高度
     *
     * @return 高度
     */
    public int getCollapsedHeight() {
        // Padding is included so these values match the layout height set in setCollapseProgress.
        return collapsedHeight + getPaddingTop() + getPaddingBottom();
    }

    /**
     * 获取高大状态高度
     *
     * @return 高度
     */
    public int getExpandedHeight() {
        return expandedHeight + getPaddingTop() + getPaddingBottom();
    }

    /**
     * 收起进度是否为1
     *
     * @return 进度是否为1
     */
    public boolean isExpanded() {
        // True only when progress is exactly 1, which setCollapseProgress calls fully collapsed.
        return (progress == 1.0f);
    }

    /**
     * 切换事件通知
     */
    public interface TabSwitchListener {
        /**
         * TabSwitchListener
         *
         * @param index 选择的下标
         * @param view view
         */
        public void onTabSelected(int index, View view);
    }
}
