/*
 * Holds the parsed styling of one rich text block for display: the spanned text, an optional
 * background drawable and plain style values.
 */
package com.dianping.richtext;

import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;

public class RichTextModel {
    public SpannableStringBuilder text;
    public GradientDrawable background;

    /**
     * The boxed fields start as null when not set, while textSize, underline and isJson start at 0
     * or false.
     */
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
    public Integer paddingLeft;
    public Integer paddingRight;
    public Integer padding;

    public float textSize;
    public Layout.Alignment alignment;
    /** The text was a JSON style object or list. */
    public boolean isJson;
}
