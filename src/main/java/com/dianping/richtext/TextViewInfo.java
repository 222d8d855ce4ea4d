package com.dianping.richtext;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dianping.richtext.model.ImageModel;

/**
 * What a text view asks RichTextPicassoUtils.parseRichText to lay out: the text (plain, a JSON
 * style object or a JSON list), its defaults, the box and the images beside it. Sizes in dp,
 * width in px.
 */
public class TextViewInfo {

    /**
     * Changes the built text last, before images and ellipsis; gets the text size in px.
     */
    public interface SpannableConvertor {
        SpannableStringBuilder convert(SpannableStringBuilder text, int textSizePx);
    }

    public String text;
    public float textSize;
    public String textColor;
    public int defaultColor;
    public String fontName;
    public Typeface typeface;
    public float lineSpacing;
    public Double kerning;
    public GradientDrawable background;
    public float width;
    public int maxLines;
    public TextUtils.TruncateAt truncateAt;
    public boolean ellipsizeToFit;
    public float trailingWidth;
    public ImageModel leftImage;
    public ImageModel rightImage;
    public SpannableConvertor spannableConvertor;
    public TextUpdateListener textUpdateListener;
}
