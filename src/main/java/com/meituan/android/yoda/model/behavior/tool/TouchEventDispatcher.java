/*
 * Collects touch events from hooked windows into one shared static buffer. At each UP it hands the
 * gesture on either as a click or as a slide sequence. DOWN starts a gesture and, if consumed,
 * records the consuming view. MOVE events are rate-limited, UP asks SlideEventIdentifier for the
 * verdict, and CANCEL discards the buffer. Buffered events are pooled copies that clearEvents
 * recycles, so any path that drops the buffer must go through it.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.model.behavior.Printer;
import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 集中分发Touch事件
 */

public class TouchEventDispatcher {

    /**
     * Holds copies made with MotionEvent.obtain rather than the passed-in events; each copy is
     * recycled when the buffer is cleared.
     */
    private static List<MotionEvent> events = new ArrayList<>(128);

    private static SlideEventIdentifier slideIdentifier;
    private static View consumerView;//当前消费Touch View
    /**
     * Zero means no MOVE has been kept since start or reset, so the next MOVE always passes
     * shouldDispatch.
     */
    private static long lastDispatchTime = 0;
    private static Random random = new Random();

    /**
     * consume is whether the original callback handled the event. The consumer view is looked up
     * only on a consumed DOWN, otherwise it stays null for that gesture. Actions other than DOWN,
     * MOVE, UP and CANCEL are not handled here.
     */
    public static void dispatch(View root, MotionEvent moveEvent, boolean consume) {
        //控制move事件的分发频率
        ensureIdentifier(root.getContext());
        if (moveEvent.getAction() == MotionEvent.ACTION_DOWN) {
            slideIdentifier.trackEvent(moveEvent);
            events.add(MotionEvent.obtain(moveEvent));
            if (consume) {
                consumerView = ConsumerFinder.findDeepestConsumer(root);//找到消费者View
            }
        } else if (moveEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (shouldDispatch()) {
                slideIdentifier.trackEvent(moveEvent);
                events.add(MotionEvent.obtain(moveEvent));
            } else {
                Printer.printMoveDropped();
            }
        } else if (moveEvent.getAction() == MotionEvent.ACTION_UP) {
            slideIdentifier.trackEvent(moveEvent);
            boolean isSlide;
            // A tap throws away the buffered DOWN and MOVE copies and records only a click. A
            // slide appends a copy of UP and hands the whole sequence over.
            if (!slideIdentifier.isSlide()) {
                // 非滑动事件
                isSlide = false;
                clearEvents();//干掉用户的滑动数据集合events
                DataKeeper.getInstance().recordClick(consumerView, moveEvent);
            } else {
                isSlide = true;
                events.add(MotionEvent.obtain(moveEvent));
                flushEvents();//把用户滑动后的数据交给DataKeeper记录
            }
            if (isSlide) {
                Printer.printSlide(consumerView);
            } else {
                Printer.printClick(consumerView, moveEvent);
            }
            // Cleared so a later gesture whose DOWN is not consumed does not inherit this
            // gesture's view.
            consumerView = null;
        } else if (moveEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            clearEvents();
            consumerView = null;
        }
    }

    /**
     * Keeps a MOVE only if more than a random 10 to 19 ms has passed since the last kept one. Kept
     * at 1000, a MOVE at 1012 with interval 15 is dropped; one at 1020 is always kept.
     */
    private static boolean shouldDispatch() {
        long current = System.currentTimeMillis();
        if (lastDispatchTime > 0 && current - lastDispatchTime <= randomInterval()) {
            return false;
        }
        lastDispatchTime = current;
        return true;
    }

    private static long randomInterval() {
        return random.nextInt(10) + 10;
    }

    private static void ensureIdentifier(Context context) {
        if (slideIdentifier == null) {
            slideIdentifier = new SlideEventIdentifier(context.getApplicationContext());
        }
    }

    private static void flushEvents() {
        if (events.size() > 0) {
            DataKeeper.getInstance().recordTouches(events);
            clearEvents();
        }
    }

    private static void clearEvents() {
        for (MotionEvent event : events) {
            event.recycle();
        }
        events.clear();
    }

    /**
     * Also zeroes lastDispatchTime so throttling starts fresh; the slide identifier and its touch
     * slop are kept.
     */
    public static void reset() {
        clearEvents();
        consumerView = null;
        lastDispatchTime = 0;
    }
}
