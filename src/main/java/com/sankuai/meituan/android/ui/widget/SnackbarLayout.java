/*
 * Hosts a snackbar's content as a LinearLayout that inflates the message and action include into
 * itself and keeps the message TextView and action Button it finds after inflation. Snackbar code
 * drives it through package-level hooks: fade animations for the content, single listeners for
 * attach, detach and layout events, and setSnackbar, which lets window insets reach the owning
 * snackbar. During measuring it compares the message line count and the action button width
 * against the current orientation and message padding, and measures again when they differ.
 */
package com.sankuai.meituan.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class SnackbarLayout extends LinearLayout {
    private TextView messageView;
    private Button actionView;

    /**
     * onMeasure considers the stacked layout only when this is positive, so at -1 that branch is
     * never taken.
     */
    private int maxActionWidth = -1;

    private OnLayoutChangeListener layoutChangeListener;
    private OnAttachStateChangeListener attachStateChangeListener;

    private Snackbar snackbar;

    public SnackbarLayout(Context context) {
        this(context, null);
    }

    public SnackbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        LayoutInflater.from(context).inflate(R.layout.snackbar_design_layout_include_mt, this);

        // 1 is the polite live-region mode, so accessibility services announce content changes
        // without interrupting; the 1 passed for importance marks the view as important for
        // accessibility.
        ViewCompat.setAccessibilityLiveRegion(this, 1);
        ViewCompat.setImportantForAccessibility(this, 1);
        setFitsSystemWindows(true);

        // Insets are forwarded only after setSnackbar has been called, and they are returned
        // unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                if (snackbar != null && insets != null) {
                    snackbar.applyWindowInsets(insets);
                }
                return insets;
            }
        });
    }

    void animateContentIn(int delay, int duration) {
        // messageView and actionView are assigned in onFinishInflate, so that must have run before
        // either animation is started.
        ViewCompat.setAlpha(messageView, 0f);
        ViewCompat.animate(messageView).alpha(1f).setDuration(duration).setStartDelay(delay).start();
        // The action button is animated only when it is visible.
        if (actionView.getVisibility() == VISIBLE) {
            ViewCompat.setAlpha(actionView, 0f);
            ViewCompat.animate(actionView).alpha(1f).setDuration(duration).setStartDelay(delay).start();
        }
    }

    void animateContentOut(int delay, int duration) {
        ViewCompat.setAlpha(messageView, 1f);
        ViewCompat.animate(messageView).alpha(0f).setDuration(duration).setStartDelay(delay).start();
        if (actionView.getVisibility() == VISIBLE) {
            ViewCompat.setAlpha(actionView, 1f);
            ViewCompat.animate(actionView).alpha(0f).setDuration(duration).setStartDelay(delay).start();
        }
    }

    /**
     * Returns true when the current orientation, or the message's top or bottom padding, differs
     * from the targets; it only reads state.
     */
    private boolean shouldRelayout(int targetOrientation, int targetPaddingTop, int targetPaddingBottom) {
        // we check for orientation
        boolean changed = targetOrientation != getOrientation();

        // and then the vertical padding of the message
        if (messageView.getPaddingTop() != targetPaddingTop || messageView.getPaddingBottom() != targetPaddingBottom) {
            changed = true;
        }

        return changed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachStateChangeListener != null) {
            attachStateChangeListener.onViewAttachedToWindow(this);
        }

        // Requests insets again after attaching, so the listener set in the constructor passes
        // current insets to the snackbar.
        ViewCompat.requestApplyInsets(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachStateChangeListener != null) {
            attachStateChangeListener.onViewDetachedFromWindow(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = (TextView) findViewById(R.id.snackbar_text);
        actionView = (Button) findViewById(R.id.snackbar_action);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChange(this, l, t, r, b);
        }
    }

    @Override
    @SuppressLint("Range")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the message a text layout, which the line count below needs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int multiLineVPadding = getResources().getDimensionPixelSize(R.dimen.snackbar_design_padding_vertical_2lines_mt);
        final int singleLineVPadding = getResources().getDimensionPixelSize(R.dimen.snackbar_design_padding_vertical_mt);
        boolean isMultiLine = false;

        // getLayout() can be null before the text is laid out, and the resulting exception is
        // treated as a single line.
        try {
            isMultiLine = messageView.getLayout().getLineCount() > 1;
        } catch (Exception ex) {
            isMultiLine = false;
        }

        boolean remeasure = false;
        // A stacked layout is targeted only for a multi-line message with an action wider than
        // maxActionWidth. Its bottom padding is the multi-line value minus the single-line value,
        // so 24 and 14 px give 24 on top and 10 on the bottom.
        if (isMultiLine && maxActionWidth > 0 && actionView.getMeasuredWidth() > maxActionWidth) {
            if (shouldRelayout(LinearLayout.VERTICAL, multiLineVPadding, multiLineVPadding
                    - singleLineVPadding)) {
                remeasure = true;
            }
        } else {
            // Otherwise a horizontal layout is targeted, with equal top and bottom padding chosen
            // by line count.
            final int messagePadding = isMultiLine ? multiLineVPadding : singleLineVPadding;
            if (shouldRelayout(LinearLayout.HORIZONTAL, messagePadding, messagePadding)) {
                remeasure = true;
            }
        }
        // A second measure runs only when shouldRelayout found a difference.
        if (remeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    Button getActionView() {
        return actionView;
    }

    TextView getMessageView() {
        return messageView;
    }

    void setOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        attachStateChangeListener = listener;
    }

    void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        layoutChangeListener = listener;
    }

    public void setSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    interface OnLayoutChangeListener {
        void onLayoutChange(View view, int left, int top, int right, int bottom);
    }

    interface OnAttachStateChangeListener {
        void onViewAttachedToWindow(View v);

        void onViewDetachedFromWindow(View v);
    }

}
