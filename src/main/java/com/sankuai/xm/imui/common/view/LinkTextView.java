/*
 * Shows a text whose link spans, such as MarkupParser's, open when tapped, since
 * LinkMovementMethod hands touches on those spans to their click handlers.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * A message text whose links can be tapped.
 */
public class LinkTextView extends TextView {
    public LinkTextView(Context context) {
        this(context, null);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
