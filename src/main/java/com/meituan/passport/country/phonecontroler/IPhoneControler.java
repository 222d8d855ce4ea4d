/*
 * Contract for per-country phone rules: display formatting, masking, allowed digit lengths and the
 * matching input watcher.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号处理
 *
 */

public interface IPhoneControler {
    String formatPhone(String photo);

    String maskPhone(String photo);

    int getMaxLength();

    int getMinLength();

    TextWatcher createTextWatcher(EditText editText);
}
