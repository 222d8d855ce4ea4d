/*
 * Reuses the default three-digit grouping and masking but fixes the length at 9 digits;
 * formatPhone reads getMaxLength, so input is cut to 9 digits before spacing.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.DefaultTextWatcher;

/**
 * 台湾手机号处理类
 */

public class TaiWanPhoneControler extends DefaultPhoneControler {
    @Override
    public int getMaxLength() {
        return 9;
    }

    @Override
    public int getMinLength() {
        return 9;
    }

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new DefaultTextWatcher(editText, this);
    }
}
