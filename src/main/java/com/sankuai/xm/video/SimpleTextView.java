/*
 * A plain TextView subclass whose two constructors only pass the context and attributes on to
 * TextView.
 */
package com.sankuai.xm.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The record button of the record screen.
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
