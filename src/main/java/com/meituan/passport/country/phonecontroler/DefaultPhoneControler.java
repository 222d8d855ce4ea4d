/*
 * Default phone rules for codes without their own controller: digits are grouped in threes, the
 * middle is masked, and 5 to 15 digits are allowed. Subclasses change the limits by overriding
 * getMaxLength and getMinLength, which formatPhone reads.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.DefaultTextWatcher;

/**
 * 默认电话号码处理类
 *
 */

public class DefaultPhoneControler implements IPhoneControler {

    /**
     * photo must be non-null. It is cut to getMaxLength, then spaces are inserted from the right
     * so that earlier insert points stay valid: "1234567" gets splits at 6 and then 3, giving "123
     * 456 7". A length divisible by three, such as 6, loses one split to avoid a trailing space,
     * giving "123 456".
     */
    public String formatPhone(String photo) {
        String ret;
        if(photo.length() > getMaxLength()) {
            ret = photo.substring(0, getMaxLength());
        } else {
            ret = photo;
        }
        int splitCount = ret.length() / 3;
        if(ret.length() % 3 == 0) {
            splitCount --;
        }
        StringBuilder sb = new StringBuilder(ret);
        for(; splitCount > 0; splitCount--) {
            sb.insert(splitCount * 3,  ' ');
        }
        return sb.toString();
    }

    @Override
    public String maskPhone(String photo) {
        if(TextUtils.isEmpty(photo) || photo.length() < 5 || photo.length() > 11) {
            return photo;
        } else {
            switch (photo.length()) {
                case 5:
                case 6:
                    return photo.substring(0, 2) + "**" + photo.substring(4);
                case 7:
                    return photo.substring(0, 2) + "***" + photo.substring(5);
                case 8:
                case 9:
                    return photo.substring(0, 3) + "***" + photo.substring(6);
                case 10:
                case 11:
                    return photo.substring(0, 3) + "****" + photo.substring(7);
                default:
                    return photo;
            }
        }
    }

    public int getMaxLength() {
        return 15;
    }

    @Override
    public int getMinLength() {
        return 5;
    }

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new DefaultTextWatcher(editText, this);
    }
}
