package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable agreement link inside the login hint text: drawn in the given colour, underlined or
 * not; the caller says what a tap opens.
 */
public abstract class AgreementClickSpan extends ClickableSpan {

    private final int color;
    private final boolean underline;

    public AgreementClickSpan(Context context, int color, boolean underline) {
        this.color = color;
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
