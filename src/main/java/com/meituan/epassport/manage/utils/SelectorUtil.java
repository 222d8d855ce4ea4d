/*
 * Builds StateListDrawable and ColorStateList objects in code instead of XML selectors. Each
 * builder adds its state sets from most to least specific and ends with an empty set, because a
 * state list uses the first entry whose states are all present and an empty set matches any state.
 */
package com.meituan.epassport.manage.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 封装了设置selector的方法
 */
public class SelectorUtil {
    /**
     * Selected and activated shows selectedDrawable, selected alone shows defaultDrawable, and
     * anything else shows normalDrawable.
     */
    public static Drawable createDrawableSelector(Drawable normalDrawable, Drawable selectedDrawable, Drawable defaultDrawable) {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_selected,
                        android.R.attr.state_activated},
                selectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected},
                defaultDrawable);
        drawable.addState(new int[]{},
                normalDrawable);

        return drawable;
    }

    /**
     * An id of -1 leaves that state's drawable null. Tracing the entries: an enabled pressed view
     * shows pressId, enabled and focused shows selectId, any other enabled view shows normalId; a
     * disabled view shows selectId when focused, windowNoFocusedId when its window has focus,
     * otherwise normalId.
     */
    public static StateListDrawable createResourceSelector(Context context, int normalId, int pressId, int selectId, int windowNoFocusedId) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = normalId == -1 ? null : context.getResources().getDrawable(normalId);
        Drawable pressed = pressId == -1 ? null : context.getResources().getDrawable(pressId);
        Drawable focused = selectId == -1 ? null : context.getResources().getDrawable(selectId);
        Drawable unable = windowNoFocusedId == -1 ? null : context.getResources().getDrawable(windowNoFocusedId);

        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);


        // Focused states
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);


        bg.addState(new int[]{android.R.attr.state_enabled}, normal);

        bg.addState(new int[]{android.R.attr.state_focused}, focused);

        bg.addState(new int[]{android.R.attr.state_window_focused}, unable);

        // Base state / background
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Colors are listed in the same order as states, so activated plus selected gives
     * selectedColor, selected alone gives selectedColor2 and everything else defaultColor, even
     * though defaultColor is the first parameter.
     */
    public static ColorStateList createColorStateList(int defaultColor, int selectedColor, int selectedColor2) {
        int[] colors = new int[]{
                selectedColor,
                selectedColor2,
                defaultColor
        };

        int[][] states = new int[3][];

        states[0] = new int[]{android.R.attr.state_activated,
                android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**
     * Selected shows selectedColor as a solid ColorDrawable; every other state shows defaultColor.
     */
    public static Drawable createColorSelector(int defaultColor, int selectedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(selectedColor));
        drawable.addState(new int[]{},
                new ColorDrawable(defaultColor));

        return drawable;
    }
}
