/*
 * A clickable link span that opens its URL when one is set and passes the URL and an action string
 * to a widget that implements LinkActionListener. It paints links with a fixed color and an
 * underline unless the custom flags turn these off.
 */
package com.dianping.richtext;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Use LinkActionListener to handle click event
 * implements LinkActionListener in widget
 */
public class LinkActionSpan extends URLSpan {
    String action;
    private boolean customColor;
    private boolean customUnderline;

    public LinkActionSpan(String url, String action) {
        super(url);
        this.action = action;
        this.customColor = false;
        this.customUnderline = false;
    }

    public LinkActionSpan(String url, String action, boolean customColor, boolean customUnderline) {
        super(url);
        this.action = action;
        this.customColor = customColor;
        this.customUnderline = customUnderline;
    }

    /**
     * Both steps may run for one click: a non-empty URL goes to URLSpan's default handling, and a
     * listener widget is still told even when the URL is empty.
     */
    @Override
    public void onClick(View widget) {
        if (!TextUtils.isEmpty(getURL())) {
            super.onClick(widget);
        }
        if (widget instanceof LinkActionListener) {
            ((LinkActionListener)widget).onClick(getURL(), action);
        }
    }

    /**
     * default color for hyperlink
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so with the custom flags set the paint keeps whatever color and
        // underline it already has.
        if (!customColor) {
            ds.setColor(Color.argb(255, 51, 136, 187));
        }
        if (!customUnderline) {
            ds.setUnderlineText(true);
        }
    }


}
