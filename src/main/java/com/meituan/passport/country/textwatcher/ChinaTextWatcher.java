/*
 * Reformats the bound EditText into 3-4-4 groups after each one-character insert or delete, and
 * puts the cursor back beside the edited digit. onTextChanged stores where and how much changed,
 * for afterTextChanged to use.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.IPhoneControler;

/**
 * 自定义文本监听器
 *
 */

public class ChinaTextWatcher extends TextWatcher {


    public ChinaTextWatcher(EditText editText, IPhoneControler phoneControler) {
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
            // A digit typed at index 3 or 8 lands where a space goes, so the cursor skips past it:
            // typing into "138" at index 3 gives "138 4" with the cursor at 5.
            if((start == 3 || start == 8) && count == 1) {
                cursor++;
                //三位或者八位后面的加一个空格
            } else if((start == 4 || start == 9) && before == 1 ) {
                //三四位或者8，9位删除光标位置后退一位
                cursor--;
            }
            String newStr = phoneControler.formatPhone(phoneStr);
            if(cursor >= newStr.length()) {
                cursor = newStr.length();
            }
            // 13 is the longest text formatPhone returns.
            if(cursor > 13) {
                cursor = 13;
            }
            editText.setText(newStr);
            editText.setSelection(cursor);
        }

    }
}
