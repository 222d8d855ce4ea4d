/*
 * Builds a SnackbarBuilder anchored to a view taken from an Activity's content view, a given View,
 * a Dialog's decor view or a PopupWindow's content view. When the anchor is null or the text is
 * empty, no builder is created. addLeftView, show and dismiss then do nothing, so callers never
 * need a null check. The static builder methods only call the matching constructor.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

@Keep
public class SnackbarProxy {
    /**
     * Both constants are passed straight to SnackbarBuilder as the duration. This class gives them
     * no other meaning.
     */
    public static final int LENGTH_LONG = 0;
    public static final int LENGTH_SHORT = -1;

    private SnackbarBuilder builder;

    public SnackbarProxy(@NonNull Activity activity, CharSequence text, int duration) {
        // If the activity has no android.R.id.content view yet, findViewById returns null and init
        // creates no builder.
        init(activity.findViewById(android.R.id.content), text, duration);
    }

    public SnackbarProxy(@NonNull View view, CharSequence text, int duration) {
        init(view, text, duration);
    }

    public SnackbarProxy(@NonNull Dialog dialog, CharSequence text, int duration) {
        Window window = dialog.getWindow();
        // This path rejects null text and a missing window itself. init then also rejects empty
        // text.
        if (window != null && window.getDecorView() != null && text != null) {
            init(window.getDecorView(), text, duration);
        }
    }

    public SnackbarProxy(@NonNull PopupWindow popupWindow, CharSequence text, int duration) {
        init(popupWindow.getContentView(), text, duration);
    }

    private void init(View view, CharSequence text, int duration) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        // builder stays null after the early return above, which turns every later call on this
        // object into a no-op.
        builder = new SnackbarBuilder(view, text, duration);
    }

    public static SnackbarProxy builder(@NonNull Activity activity, CharSequence text, int duration) {
        return new SnackbarProxy(activity, text, duration);
    }

    public static SnackbarProxy builder(View view, CharSequence text, int duration) {
        return new SnackbarProxy(view, text, duration);
    }

    public static SnackbarProxy builder(@NonNull Dialog dialog, CharSequence text, int duration) {
        return new SnackbarProxy(dialog, text, duration);
    }

    public static SnackbarProxy builder(@NonNull PopupWindow popupWindow, CharSequence text, int duration) {
        return new SnackbarProxy(popupWindow, text, duration);
    }

    public SnackbarProxy addLeftView(View view) {
        if (builder != null) {
            builder.addIconStart(view);
        }
        // Returns this in both branches so calls can be chained, for example builder(view, text,
        // LENGTH_SHORT).addLeftView(icon).show().
        return this;
    }

    /**
     * Dismiss this snack bar if it is showing.
     */
    public void dismiss() {
        if (builder == null) {
            return;
        }

        if (builder.isShown()) {
            builder.dismiss();
        }
    }

    public void show() {
        if (builder != null) {
            builder.show();
        }
    }
}
