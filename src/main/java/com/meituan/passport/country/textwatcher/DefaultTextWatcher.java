/*
 * Uses the same cursor-preserving reformat as ChinaTextWatcher, but for the three-digit groups of
 * formatPhone, where spaces sit at indices 3, 7 and 11; that is why the modulo-4 tests are used.
 * Pastes and multi-character replacements are left untouched.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.IPhoneControler;

/**
 * 默认文本监听器
 *
 */

public class DefaultTextWatcher extends TextWatcher {


    public DefaultTextWatcher(EditText editText, IPhoneControler phoneControler) {
        super(editText, phoneControler);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    int start, count, before;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.start = start;
        this.count = count;
        this.before = before;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String phoneStr = editable.toString().replace(" ", "");
        if(before + count == 1){
            int cursor = start + count;
            if(start % 4 == 3 && count == 1) {
                cursor++;
            } else if(start % 4 == 0 && start != 0 && before == 1 ) {
                cursor--;
            }
            String newStr = phoneControler.formatPhone(phoneStr);
            if(cursor >= newStr.length()) {
                cursor = newStr.length();
            }
            editText.setText(newStr);
            editText.setSelection(cursor);
        }

    }
}
