/*
 * Helpers that find a child view by id under a parent and configure it: visibility, text with a
 * click or long-click listener, seek bars and toggle buttons. Every helper returns silently when
 * the parent or the found view is null. The text helpers hide the view when the text is empty. The
 * seek-bar and toggle helpers call the given listener once with the initial value, so that
 * listener must be non-null, and the caller's state is synced at once.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Utility methods to make views
 */
public class ViewHelper {

    public static void setViewVisibility(ViewGroup view, int resId, int visible) {
        if (null == view) {
            return;
        }
        final View targetView = view.findViewById(resId);
        if (null == targetView) {
            return;
        }
        targetView.setVisibility(visible);
    }

    public static void setViewTextAndClick(ViewGroup view, int resId, CharSequence txt,
                                           View.OnClickListener onClickListener) {
        if (null == view) {
            return;
        }
        final View targetView = view.findViewById(resId);
        if (null == targetView) {
            return;
        }

        // Empty text (null or zero length) hides the view, but the text and listener are still
        // applied, so the view works normally if shown later.
        if (TextUtils.isEmpty(txt)) {
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
        // Text is set only on TextView instances; other views get only the visibility and the
        // listener.
        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(txt);
        }
        targetView.setOnClickListener(onClickListener);
    }

    public static void setViewTextAndLongClick(
            ViewGroup view,
            int resId,
            CharSequence text,
            View.OnLongClickListener onLongClickListener) {
        if (null == view) {
            return;
        }
        final View targetView = view.findViewById(resId);
        if (null == targetView) {
            return;
        }
        // Same rules as setViewTextAndClick, with a long-click listener instead.
        if (TextUtils.isEmpty(text)) {
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(text);
        }
        targetView.setOnLongClickListener(onLongClickListener);
    }

    public static void setupSeekBar(ViewGroup view, int seekbarResId, int init, int min, int sum,
                                    SeekBar.OnSeekBarChangeListener listener) {
        if (null == view) {
            return;
        }
        final SeekBar bar = view.findViewById(seekbarResId);
        if (null == bar) {
            return;
        }
        // setMin exists only from API 26 (O), so older versions do not apply min.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            bar.setMin(min);
        }
        // Max is set before progress so init is checked against the new max, not the old one.
        bar.setMax(sum);
        bar.setProgress(init);
        bar.setOnSeekBarChangeListener(listener);
        // Called with fromUser true, so the listener sees the initial value as if the user had set
        // it; a null listener throws here.
        listener.onProgressChanged(bar, init, true);
    }

    public static void setupToggleButton(
            ViewGroup view,
            int toggleBtnResId,
            String labelOn,
            String label,
            boolean value,
            CompoundButton.OnCheckedChangeListener listener) {
        if (null == view) {
            return;
        }
        // The cast throws if the id refers to a view that is not a ToggleButton.
        final ToggleButton toggleButton = (ToggleButton) view.findViewById(toggleBtnResId);
        if (null == toggleButton) {
            return;
        }
        // Visibility depends only on labelOn; the button can show while label is empty.
        if (TextUtils.isEmpty(labelOn)) {
            toggleButton.setVisibility(View.GONE);
        } else {
            toggleButton.setVisibility(View.VISIBLE);
        }
        toggleButton.setTextOff(label);
        toggleButton.setTextOn(labelOn);
        // The checked state is set before this listener is registered, so setChecked does not
        // notify it; the direct call then notifies it exactly once.
        toggleButton.setChecked(value);
        listener.onCheckedChanged(toggleButton, value);
        toggleButton.setOnCheckedChangeListener(listener);
    }

    public static void setupLabeledToggleButton(
            ViewGroup view,
            int toggleBtnResId,
            String label,
            boolean value,
            CompoundButton.OnCheckedChangeListener listener) {
        if (TextUtils.isEmpty(label)) {
            setViewVisibility(view, toggleBtnResId, View.GONE);
        } else {
            // Builds "label ON" and "label OFF" texts. An empty label hides the view and skips the
            // listener call.
            setupToggleButton(view, toggleBtnResId, label + " ON", label + " OFF", value, listener);
        }
    }
}
