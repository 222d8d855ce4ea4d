/*
 * Delays an exposure callback for a list item until the item has stayed visible enough, then
 * re-checks after each delay until a check passes or a flag ends it. Each startExpose call finds
 * or creates a reporter in the static map by key. It then replaces any pending timer for the same
 * item view and starts an ExposeCountDownTimer. When the timer finishes it runs the chosen
 * ExposeCheckable, fires the callback once on success and removes itself, and the reporter is
 * dropped once it holds no timers. Recycler listeners installed on the container cancel timers for
 * recycled rows, so a reused view does not report for its old data.
 */
package com.meituan.android.base.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SmartExposeReporter {

    public static final int FLAG_NONE = 0;
    public static final int FLAG_CHECK_VISIBLE = 1; //visible 和expose状态 判定不一致的情况下，以visible为准
    public static final int FLAG_CANCEL_ON_HIDE = 1 << 1; //如果被onHide,则不进行后续监曝光的操作

    public static final int DEFAULT_DELAY = 500; //默认的延迟持续时间
    public static final float VISIBLE_RATIO = 0.7f;

    /**
     * One reporter per key; every entry point except exposeWithKey uses the empty-string key. A
     * key is removed again when its last timer is released.
     */
    private static HashMap<String, SmartExposeReporter> reporters = new HashMap<>();

    /**
     * Pending timers of this reporter, keyed by the item view's hashCode, so a view has at most
     * one timer per key.
     */
    private SparseArray<ExposeCountDownTimer> timers = new SparseArray<>();

    /**
     * Passes when more than VISIBLE_RATIO of the view's height is on screen: for a 100 px tall
     * item, 80 visible pixels pass and 50 do not. A view with no visible area fails because
     * getGlobalVisibleRect returns false.
     */
    public static final ExposeCheckable VERTICAL_CHECKER = new ExposeCheckable() {
        @Override
        public boolean check(View view, ViewGroup parentView) {
            if (view == null || parentView == null) {
                return false;
            }
            Rect itemRect = new Rect();
            boolean nonEmpty = view.getGlobalVisibleRect(itemRect);
            if (nonEmpty && (itemRect.bottom - itemRect.top) > view.getHeight() * VISIBLE_RATIO) {
                return true;
            }else {
                return false;
            }
        }
    };
    /**
     * Same rule as VERTICAL_CHECKER, but measured on width, for horizontally scrolling containers.
     */
    public static final ExposeCheckable HORIZONTAL_CHECKER = new ExposeCheckable() {
        @Override
        public boolean check(View view, ViewGroup parentView) {
            if (view == null || parentView == null) {
                return false;
            }
            Rect itemRect = new Rect();
            boolean nonEmpty = view.getGlobalVisibleRect(itemRect);
            if (nonEmpty && (itemRect.right - itemRect.left) > view.getWidth() * VISIBLE_RATIO) {
                return true;
            }else {
                return false;
            }
        }
    };
    /**
     * Passes as soon as any part of the view is visible, with no ratio applied.
     */
    public static final ExposeCheckable VISIBLE_CHECKER = new ExposeCheckable() {
        @Override
        public boolean check(View view, ViewGroup parentView) {
            if (view == null || parentView == null) {
                return false;
            }
            Rect itemRect = new Rect();
            return view.getGlobalVisibleRect(itemRect);
        }
    };

    /**
     * Receives the argument and bundle given to startExpose, together with the item view's
     * context, once the check passes.
     */
    public interface Callback<T> {
        void onExpose(Context context,T argument,Bundle logParams);
    }
    public interface ExposeCheckable {
        boolean check(View view,ViewGroup parentView);
    }

    /**
     * 取消该view及其子view在所有reporter中的计时
     * @param view
     */
    static void cancelViewTimers(View view) {
        // Walks every key's reporter because the recycled view may have been registered under any
        // of them.
        for (Map.Entry<String,SmartExposeReporter> entry : reporters.entrySet()) {
            SmartExposeReporter reporter = entry.getValue();
            if (reporter.timers.get(view.hashCode()) != null) {
                reporter.timers.get(view.hashCode()).cancel();
                reporter.timers.remove(view.hashCode());
            }
        }
        // Recurses into the children, since exposure may have been started on views nested inside
        // the recycled row.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) {
                cancelViewTimers(((ViewGroup) view).getChildAt(i));
            }
        }

    }

    /**
     * call back for recycled view holders
     * @param viewHolder
     */
    static void cancelHolderTimers(RecyclerView.ViewHolder viewHolder) {
        // Recycled holders cancel the timers for their item view and all its descendants.
        cancelViewTimers(viewHolder.itemView);
    }

    /**
     * 延迟检查曝光，满足条件后回调一次
     * @param argument 传给回调的参数
     * @param itemView item view
     * @param parentView listview ,recycler view ,等等容器视图
     * @param params 传给回调的参数
     * @param checkable 检查的方式，水平/垂直或者全属于
     * @param callback 回调
     * @param <T>
     */
    public static <T> void exposeWithBundle(T argument, View itemView, ViewGroup parentView,
                                            Bundle params, ExposeCheckable checkable, Callback<T> callback) {
        exposeWithFlags(argument,itemView,parentView,checkable,callback,params,DEFAULT_DELAY,FLAG_NONE);
    }

    public static <T> void exposeSimple(T argument, View itemView, ViewGroup parentView,
                                        ExposeCheckable checkable, Callback<T> callback) {
        exposeWithFlags(argument,itemView,parentView,checkable,callback,null,DEFAULT_DELAY,FLAG_NONE);
    }

    public static <T> void exposeWithDelay(T argument, View itemView, ViewGroup parentView,
                                           ExposeCheckable checkable, Callback<T> callback,
                                           Bundle params, int delay) {
        exposeWithFlags(argument,itemView,parentView,checkable,callback,params,delay,FLAG_NONE);
    }

    public static <T> void exposeWithFlags(T argument, View itemView, ViewGroup parentView,
                                           ExposeCheckable checkable, Callback<T> callback,
                                           Bundle params, int delay,int flags) {
        // All these variants funnel here with the empty key, so they share one timer slot per
        // view.
        startExpose(argument,itemView,parentView,checkable,callback,params,delay,flags,"");
    }

    /**
     * 可指定不同的key,能独立计时
     */
    public static <T> void exposeWithKey(T argument, View itemView, ViewGroup parentView,
                                         ExposeCheckable checkable, Callback<T> callback,
                                         Bundle params, int delay,String key) {
        // A distinct key gives the view its own timer slot, so the same view can be tracked for
        // several purposes without one start cancelling another.
        startExpose(argument,itemView,parentView,checkable,callback,params,delay,FLAG_NONE,key);
    }

    public static <T> void startExpose(T argument, View itemView, ViewGroup parentView,
                                       ExposeCheckable checkable, Callback<T> callback,
                                       Bundle params, int delay, int flags, String key) {
        // Any missing input makes the call a silent no-op, and no timer is created.
        if (argument == null || itemView == null || parentView == null
                || checkable == null || callback == null) {
            return;
        }
        // Installed on each call so that scrapped rows cancel their pending timers before being
        // rebound to other data.
        if (parentView instanceof AbsListView) {
            ((AbsListView) parentView).setRecyclerListener(new AbsListView.RecyclerListener() {
                @Override
                public void onMovedToScrapHeap(View view) {
                    cancelViewTimers(view);
                }
            });
        }
        if (parentView instanceof RecyclerView) {
            ((RecyclerView) parentView).setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                    cancelHolderTimers(viewHolder);
                }
            });
        }

        SmartExposeReporter reporter;
        // The reporter may have been removed by release after its last timer finished; in that
        // case a fresh one is created here.
        if (reporters.containsKey(key)) {
            reporter = reporters.get(key);
        } else {
            reporter = new SmartExposeReporter();
            reporters.put(key,reporter);
        }

        // Starting again for the same view replaces the old timer, so only the latest argument,
        // callback and delay take effect.
        if (reporter.timers.get(itemView.hashCode()) != null) {
            reporter.timers.get(itemView.hashCode()).cancel();
            reporter.timers.remove(itemView.hashCode());
        }

        ExposeCountDownTimer countDownTimer
                = new ExposeCountDownTimer(reporter,argument,itemView,parentView,
                                                checkable,callback,params,delay,flags,key);
        reporter.timers.put(itemView.hashCode(),countDownTimer);
        countDownTimer.start();
    }

    /**
     * One-shot countdown whose duration and tick interval both equal the delay. onFinish either
     * reports, gives up, or calls start again to wait another full delay.
     */
    private static class ExposeCountDownTimer<T> extends CountDownTimer {

        private SmartExposeReporter reporter;
        private T target;
        /**
         * Weak references let a pending timer outlive its view without keeping it in memory; a
         * cleared reference ends the timer.
         */
        private WeakReference<View> viewRef;
        private WeakReference<ViewGroup> groupRef;
        private ExposeCheckable checkable;
        private Callback<T> callback;
        private Bundle bundle;
        /**
         * Kept separately because release must find the timer slot even after the view has been
         * collected.
         */
        private int viewHash;
        private int flags;
        private String key;
        private Rect visibleRect = new Rect();

        public ExposeCountDownTimer(SmartExposeReporter reporter, T target, View view,
                                   ViewGroup group, ExposeCheckable checkable, Callback<T>callback,
                                   Bundle bundle, int durationMills, int flags, String key) {
            super(durationMills,durationMills);
            this.reporter = reporter;
            this.target = target;
            this.viewHash = view.hashCode();
            this.viewRef = new WeakReference<>(view);
            this.groupRef = new WeakReference<>(group);
            this.checkable = checkable;
            this.callback = callback;
            this.bundle = bundle;
            this.flags = flags;
            this.key = key;
        }

        /**
         * Removes this timer's slot and, when the reporter has no slots left, removes its key from
         * the static map.
         */
        private void release() {
            reporter.timers.remove(viewHash);
            if (reporter.timers.size() == 0) {
                reporters.remove(key);  // 磨灭~~
            }
        }

        /**
         * The interval equals the duration, so ticks carry no work.
         */
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            View view = viewRef.get();
            ViewGroup group = groupRef.get();
            if (view == null || group == null) {
                release();
                return;
            }
            // On success the callback runs once and the timer is released without restarting.
            if (checkable.check(view, group)) {
                callback.onExpose(view.getContext(), target, bundle);
                release();
            } else {
                //如果无法达到曝光条件,但是又要判断visible...
                if ((flags & FLAG_CHECK_VISIBLE) != 0
                        && !view.getGlobalVisibleRect(visibleRect)) {
                    release();
                } else if ((flags & FLAG_CANCEL_ON_HIDE) != 0) {
                    release();
                } else {
                    // Without flags the check repeats every delay, such as every 500 ms by
                    // default, until it passes or the view is recycled or collected.
                    start();
                }
            }

        }
    }
}
