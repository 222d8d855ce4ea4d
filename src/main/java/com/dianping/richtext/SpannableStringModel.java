package com.dianping.richtext;

import android.text.SpannableStringBuilder;

/**
 * What RichTextUtils.buildSpannable makes of a rich text: the styled text, and the line height in
 * px (the tallest text size) that inline images align against.
 */
public class SpannableStringModel {
    public SpannableStringBuilder text;
    public int advancedEllipsizeWidth;
}
