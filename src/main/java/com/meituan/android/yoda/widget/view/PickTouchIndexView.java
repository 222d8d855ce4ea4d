/*
 * Sets up its whole look in the constructor and afterwards changes only its text: setIndex stores
 * the number for getIndex and shows its decimal form. It has only the context constructor, so it
 * is made in code rather than inflated from XML.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.meituan.android.yoda.util.Utils;

/**
 * The numbered marker that PickTouchView drops where a pick was tapped: a 40 dp round badge
 * showing the pick's number.
 */
public class PickTouchIndexView extends AppCompatTextView {
    private int index;

    public PickTouchIndexView(Context context) {
        super(context);
        // Only minimum sizes are set, so text wider than 40 dp widens the view and stretches the
        // oval.
        int size = (int) Utils.dp2px(40);
        setMinWidth(size);
        setMinHeight(size);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(0xCCFF8A00);
        badge.setStroke((int) Utils.dp2px(2), Color.WHITE);
        setBackground(badge);
    }

    public void setIndex(int index) {
        this.index = index;
        setText(String.valueOf(index));
    }

    public int getIndex() {
        return index;
    }
}
