/*
 * Base for the phone watchers, holding the EditText they rewrite and the controller whose
 * formatPhone supplies the new text.
 */
package com.meituan.passport.country.textwatcher;

import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.IPhoneControler;

/**
 * 自定义文本监听器
 *
 */

public abstract class TextWatcher implements android.text.TextWatcher {
    protected EditText editText;
    protected IPhoneControler phoneControler;

    public TextWatcher(EditText editText, IPhoneControler phoneControler) {
        this.editText = editText;
        this.phoneControler = phoneControler;
    }
}
