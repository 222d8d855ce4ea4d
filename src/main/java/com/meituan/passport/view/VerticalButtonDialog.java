/*
 * Lays out a padded message line over full-width 48dp buttons that are built in code, each with
 * the dialog text colour and a selector background, and adds them in call order.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meituan.passport.R;

/**
 * A dialog body of a message and buttons stacked one under another, in the order added.
 */
public class VerticalButtonDialog extends LinearLayout {

    private final TextView messageView;

    public VerticalButtonDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16dp padding on all sides, converted to pixels for this screen's density.
        int padding = dp(16);
        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setTextColor(ContextCompat.getColor(context, R.color.passport_dialog_item_text));
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Returns this, so several buttons can be added in one chained expression.
     */
    public VerticalButtonDialog addButton(int textId, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.passport_dialog_item_text));
        button.setBackgroundResource(R.drawable.passport_more_other_login_end_bg_selector);
        button.setOnClickListener(listener);
        // Fixed height of 48dp; the text is centred within it.
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        return this;
    }

    /**
     * Rounds to the nearest pixel, e.g. 16dp at density 2.75 gives 44px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
