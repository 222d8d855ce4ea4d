/*
 * Rotates the pages of an internal ViewPager on a timer and marks the current page in a row of
 * indicator views supplied by subclasses. Construction builds the pager and indicator row,
 * attaches a handler and schedules the first tick. Each tick reschedules itself by the config
 * interval and advances one page, wrapping from last to first. Callers set the adapter with
 * setPagerAdapter and then build indicators with setPageCount; stopAutoPlay, startAutoPlay and
 * release cancel or restart the pending tick.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * 提供了一个模板，实现viewPager自动轮播
 *
 */
public abstract class AutoPlayViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * This is the message code the handler acts on; removing it cancels the loop.
     */
    private static final int MSG_SWITCH_PAGE = 1;
    private static final int DEFAULT_DELAY = 4000;
    /**
     * Number of indicator views, set by setPageCount; while it is zero, updatePoints does nothing.
     */
    private int pageCount;
    private ViewPager viewPager;
    private LinearLayout pointContainer;
    private Handler handler;
    private Context context;
    /**
     * Replaced by a fresh createConfig result on every startLoop, so setter changes made through
     * getmConfig last only until the next start.
     */
    private LoopConfig config;

    public LoopConfig getmConfig() {
        return config;
    }

    public class LoopConfig {
        private int interval;
        private boolean autoPlay;

        public int getInterval() {
            return interval;
        }
        public LoopConfig setInterval(int interval) {
            this.interval = interval;
            return this;
        }
        public boolean isAutoPlay() {
            return autoPlay;
        }
        public LoopConfig setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }
    }

    public AutoPlayViewPager(Context context) {
        super(context);
        init(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: the views must exist before the handler captures viewPager, and startLoop
     * needs the handler.
     */
    private void init(Context context) {
        this.context = context;
        initViews();
        handler = new ViewPagerHandler(viewPager, this);
        startLoop();
    }

    /**
     * Runs from the constructor, so overrides of the factory methods execute before any subclass
     * field initializers.
     */
    private void initViews() {
        viewPager = createViewPager(context);
        pointContainer = createPointContainer(context);
        addView(viewPager);
        addView(pointContainer);
        viewPager.setOnPageChangeListener(this);

    }

    private void startLoop() {
        config = createConfig();
        // When auto-play is off nothing is scheduled, and no tick occurs until startAutoPlay runs
        // with a config that enables it.
        if (config.isAutoPlay()) {
            handler.sendEmptyMessageDelayed(MSG_SWITCH_PAGE, config.getInterval());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updatePoints(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //private structure
    private static class ViewPagerHandler extends Handler {
        /**
         * Weak references let a pending delayed message outlive the view without keeping the view
         * or its pager reachable.
         */
        private WeakReference<ViewPager> viewPagerRef;
        private WeakReference<AutoPlayViewPager> autoPlayViewRef;
        ViewPagerHandler(ViewPager viewPager, AutoPlayViewPager autoPlayView) {
            this.viewPagerRef = new WeakReference<ViewPager>(viewPager);
            autoPlayViewRef = new WeakReference<AutoPlayViewPager>(autoPlayView);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewPager viewPager = viewPagerRef.get();
            AutoPlayViewPager autoPlayView = autoPlayViewRef.get();
            if (null == viewPager || null == autoPlayView) {
                return;
            }
            switch (msg.what) {
                case MSG_SWITCH_PAGE:
                    // Returns without rescheduling, so a tick that fires before an adapter is set
                    // ends the loop until startAutoPlay is called.
                    if (viewPager.getAdapter() == null) {
                        return;
                    }
                    // Queues the next tick before advancing and reads the interval anew each time,
                    // so setInterval changes apply from the next switch.
                    if (null != autoPlayView.getmConfig()) {
                        sendEmptyMessageDelayed(MSG_SWITCH_PAGE, autoPlayView.getmConfig().getInterval());
                    }
                    // At the last page, for example item 4 of 5, the tick goes back to item 0.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                        autoPlayView.updatePoints(0);
                        //when item is last jump to first
                        viewPager.setCurrentItem(0, true);
                    } else {
                        autoPlayView.updatePoints(viewPager.getCurrentItem() + 1);
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                default:
                    break;
            }
        }
    }

    public ViewPager createViewPager(Context context) {
        ViewPager viewPager = new ViewPager(context);
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return viewPager;
    }

    public LinearLayout createPointContainer(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public LoopConfig createConfig() {
        LoopConfig loopConfig = new LoopConfig();
        loopConfig.setAutoPlay(true).setInterval(DEFAULT_DELAY);
        return loopConfig;
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        if (viewPager == null) {
            return;
        }
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     *
     * 设置banner的页数，如果传递0，则代表获取viewPager adapter 的page数量
     */
    public void setPageCount(int count) {
        // The adapter must be set first; otherwise the call is ignored and the existing indicators
        // remain.
        if (null == viewPager || null == pointContainer || null == viewPager.getAdapter()) {
            return;
        }
        pointContainer.removeAllViews();
        // Zero means use the adapter count: with count 0 and an adapter of 5 pages, five
        // indicators are added and the first is marked.
        pageCount = count == 0 ? viewPager.getAdapter().getCount() : count;
        for (int i = 0; i < pageCount; i ++) {
            pointContainer.addView(getPointView(), getPointViewLayoutParams());
        }
        updatePoints(0);
    }

    /**
     * Cancels the pending tick, then clears the indicators and the pager's child views.
     */
    public void release() {
        if (null != handler) {
            handler.removeMessages(MSG_SWITCH_PAGE);
        }
        if (null != pointContainer) {
            pointContainer.removeAllViews();
        }
        if (null != viewPager) {
            viewPager.removeAllViews();
        }
    }

    /**
     * 将自动轮播停掉
     */
    public void stopAutoPlay() {
        if (null != handler) {
            handler.removeMessages(MSG_SWITCH_PAGE);
        }
    }

    /**
     * 将自动轮播启动
     */
    public void startAutoPlay() {
        // Clearing first keeps a restart from queuing a second tick beside one already pending.
        stopAutoPlay();
        startLoop();
    }

    //子类在这里渲染点
    public abstract View getPointView();
    public abstract LinearLayout.LayoutParams getPointViewLayoutParams();

    /**
     * Marks the indicator for a position by setting it pressed and unpressing the rest. Positions
     * wrap by modulo, so position 7 with 5 pages marks indicator 2.
     */
    private void updatePoints(int position) {
        if (pointContainer == null) {
            return;
        }
        if (pageCount == 0) {
            return;
        }
        for (int i = 0; i < pointContainer.getChildCount(); i ++) {
            if (i == position % pageCount) {
                pointContainer.getChildAt(i).setPressed(true);
            } else {
                pointContainer.getChildAt(i).setPressed(false);
            }
        }
    }
}
