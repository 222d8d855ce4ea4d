package com.dianping.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for rich text: it lays its text out again when an image span's picture arrives.
 */
public class BaseRichTextView extends TextView implements TextUpdateListener {

    public BaseRichTextView(Context context) {
        super(context);
    }

    public BaseRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update() {
        post(new Runnable() {
            @Override
            public void run() {
                setText(getText());
            }
        });
    }
}
