package com.meituan.android.common.ui.emptypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A page shown in place of content that could not be had: its message and a button (the first
 * Button in it) that asks again.
 */
public class EmptyPage extends LinearLayout {

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Button) {
                getChildAt(i).setOnClickListener(listener);
                return;
            }
        }
    }
}
