/*
 * EditText base with the usual view constructors plus a no-argument one that builds the view on
 * the global ApiPortalGlobalEnv context; MSIBaseInput extends it.
 */
package com.meituan.msi.api.component.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.meituan.msi.ApiPortalGlobalEnv;

/**
 * Silences the lint check asking for AppCompatEditText, since this class extends the platform
 * EditText directly.
 */
@SuppressLint("AppCompatCustomView")
public class MSIEdiText extends EditText {
    /**
     * For callers without a Context: the view gets the process-wide context, not an activity.
     */
    public MSIEdiText() {
        this(ApiPortalGlobalEnv.getContext());
    }

    public MSIEdiText(Context context) {
        super(context);
    }

    public MSIEdiText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MSIEdiText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 小米机型使用 FontMonkeyUtil 提供的字体
    private void applyXiaomiTypeface() {
        if (Build.BRAND.equalsIgnoreCase("xiaomi") && FontMonkeyUtil.getTypeface() != null) {
            this.setTypeface(FontMonkeyUtil.getTypeface());
        }
    }


}
