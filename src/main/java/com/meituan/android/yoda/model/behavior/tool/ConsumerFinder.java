/*
 * Finds the deepest view that took the current touch by reading ViewGroup's private
 * mFirstTouchTarget field through reflection. Starting at the given group, it follows each group's
 * touch-target child downward. It stops at a non-group view or at a group with no touch target.
 * The reflected Field objects are looked up lazily and cached in static fields, and reset drops
 * them so the next lookup resolves them again.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 寻找事件消费最深的view
 */
public class ConsumerFinder {

    /**
     * Cached across calls; stays null until initFields resolves it, and becomes null again after
     * reset.
     */
    private static Field firstTouchTargetField;
    private static Field childField;

    /**
     * Returns true only when both fields resolved. A reflection failure is logged and leaves its
     * field null, so findDeepestConsumer returns null.
     */
    private static boolean initFields() {
        if (firstTouchTargetField == null) {
            try {
                firstTouchTargetField = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
                firstTouchTargetField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (childField == null) {
            try {
                if (firstTouchTargetField != null) {
                    // child is looked up on the declared type of mFirstTouchTarget, so it can only
                    // be resolved after that field.
                    childField = firstTouchTargetField.getType().getDeclaredField("child");
                    childField.setAccessible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !(firstTouchTargetField == null || childField == null);
    }

    /**
     * 获取经过viewGroup后寻找到的子view
     *
     * @param viewGroup 只查找ViewGroup
     * @return 查找不到，返回null
     */
    public static View findDeepestConsumer(View viewGroup) {
        if (!(viewGroup instanceof ViewGroup)) return null;
        if (!initFields()) return null;
        // If the group has no touch target this is null, and the loop below exits at once and
        // returns null.
        View lastConsumer = getFirstTouchChild((ViewGroup) viewGroup);
        View nextConsumer;
        // For example, with root then FrameLayout then LinearLayout then Button, each pass moves
        // one level down, and the Button, not being a ViewGroup, ends the loop. A group that has
        // no target of its own is returned as the deepest consumer.
        while (true) {
            if (lastConsumer instanceof ViewGroup) {
                nextConsumer = getFirstTouchChild((ViewGroup) lastConsumer);
            } else {
                nextConsumer = null;
            }
            if (nextConsumer == null) break;
            lastConsumer = nextConsumer;
        }
        return lastConsumer;
    }

    /**
     * 获取mFirstTouchTarget中的child view
     *
     * @param viewGroup  父viewGroup
     * @return 查找不到，返回null
     */
    private static View getFirstTouchChild(ViewGroup viewGroup) {
        try {
            // Only the head of the touch target list is read, not any later targets linked from
            // it.
            Object firstTouchTarget = firstTouchTargetField.get(viewGroup);
            if (firstTouchTarget != null) {
                Object firstTouchChild = childField.get(firstTouchTarget);
                if (firstTouchChild instanceof View) {
                    return (View) firstTouchChild;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void reset() {
        // Nulling both fields makes the next initFields call resolve them again.
        firstTouchTargetField = null;
        childField = null;
    }

}
