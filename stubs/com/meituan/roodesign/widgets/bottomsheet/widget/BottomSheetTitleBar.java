// Stand-in for the design library's bottom-sheet title bar (negative button, title, positive button in a row).
package com.meituan.roodesign.widgets.bottomsheet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

public class BottomSheetTitleBar extends LinearLayout {
    private final TextView negativeButton;
    private final TextView title;
    private final TextView positiveButton;

    public BottomSheetTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        negativeButton = new TextView(context);
        title = new TextView(context);
        positiveButton = new TextView(context);
        addView(negativeButton);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(positiveButton);
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public void setNegativeButton(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setPositiveButton(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
