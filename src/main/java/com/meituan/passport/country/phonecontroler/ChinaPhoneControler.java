/*
 * Formats, masks and bounds 11-digit numbers for country code 86, and supplies ChinaTextWatcher to
 * reformat the input field while typing.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.ChinaTextWatcher;

/**
 * 中国手机号处理类
 *
 */

public class ChinaPhoneControler implements IPhoneControler {

    @Override
    public String formatPhone(String photo) {
        if(photo == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(photo);
        // 最多保留13位
        if(TextUtils.isEmpty(photo) || photo.length() < 4) {
            return photo;
        }else if(photo.length() < 8) {
            return sb.insert(3, ' ').toString();
        } else if(photo.length() <= 11) {
            // Eight to eleven characters form 3-4-4 groups, and the second insert index 8 already
            // counts the first space, e.g. "13812345678" becomes "138 1234 5678".
            return sb.insert(3, ' ').insert(8, ' ').toString();
        } else {
            // Longer input is grouped the same way and cut to 13 characters, which drops the
            // digits past the eleventh.
            return sb.insert(3, ' ').insert(8, ' ').toString().substring(0, 13);
        }
    }

    @Override
    public String maskPhone(String photo) {
        if(!TextUtils.isEmpty(photo) && photo.length() == 11) {
            // "13812345678" becomes "138****5678"; any other length is returned unmasked.
            return photo.substring(0, 3) + "****" + photo.substring(7);
        }
        return photo;
    }

    @Override
    public int getMaxLength() {
        return 11;
    }

    @Override
    public int getMinLength() {
        return 11;
    }

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new ChinaTextWatcher(editText, this);
    }
}
