package com.sankuai.xm.imui.common.processors;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks the re-edit label of a withdrawn message's event text as a link, in the chat's link colour
 * and underline.
 */
public class CancelProcessor {
    private String text;
    private int linkColor;
    private boolean underline;

    public void setText(String text) {
        this.text = text;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /** Marks the last occurrence of the label in the text. */
    void process(SpannableStringBuilder builder) {
        int at = text == null || text.isEmpty() ? -1 : builder.toString().lastIndexOf(text);
        if (at < 0) {
            return;
        }
        builder.setSpan(new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(linkColor);
                paint.setUnderlineText(underline);
            }
        }, at, at + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
