package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviTypefaceLoader;

/**
 * TextView in the navigation font: the mt_text_face attribute names the font file the navigation
 * resources deliver. Without the attribute, or when the font cannot be loaded, the default font
 * stays.
 */
@Keep
public class MtTextView extends TextView {

    public MtTextView(Context context) {
        this(context, null);
    }

    public MtTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceProxy.ViewStyleable.MtTextView, 0, 0);
        String face;
        try {
            face = a.getString(ResourceProxy.ViewStyleable.MtTextView_mt_text_face);
        } finally {
            a.recycle();
        }
        if (!TextUtils.isEmpty(face)) {
            try {
                Typeface typeface = MtNaviTypefaceLoader.loadTypeface(face);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (RuntimeException ignored) {
                // the font file is not there: keep the default font
            }
        }
    }
}
