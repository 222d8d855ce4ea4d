package com.dianping.richtext;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;

/**
 * Boxed fields stay null when the source gave no value, which lets callers tell unset from zero.
 * underline is primitive and defaults to false.
 */
public class RichTextModel {
    public SpannableStringBuilder text;
    public GradientDrawable background;

    public Float lineSpacing;
    public Float alpha;

    public Double kerning;
    public boolean underline;

    public Integer textColor;
    public Integer backgroundColor;
    public Integer borderColor;
    public Integer borderWidth;
    public Integer cornerRadius;
    public Integer paddingTop;
    public Integer paddingBottom;
}
