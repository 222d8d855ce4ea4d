package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A TypedArray whose reads fall back to the given default instead of throwing when the attribute
 * can't be read (a theme without the SDK's attributes).
 */
public final class SafeTypedArray {
    private final TypedArray array;

    private SafeTypedArray(TypedArray array) {
        this.array = array;
    }

    public static SafeTypedArray obtain(Context context, AttributeSet attrs, int[] styleable, int defStyleAttr,
                                        int defStyleRes) {
        return new SafeTypedArray(context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes));
    }

    public int getColor(int index, int defValue) {
        try {
            return array.getColor(index, defValue);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public float getDimension(int index, float defValue) {
        try {
            return array.getDimension(index, defValue);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public void recycle() {
        array.recycle();
    }
}
