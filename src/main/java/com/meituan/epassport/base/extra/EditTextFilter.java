/*
 * Builds input filters that limit an EditText to ASCII letters, digits and underscore, plus a
 * maximum length.
 */
package com.meituan.epassport.base.extra;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextFilter {

    /**
     * Tests the whole inserted text rather than single characters, so pasting "ab-c" is rejected
     * entirely by returning an empty replacement. Returning null keeps the input as typed. An
     * empty source also fails the match, but that only replaces nothing with nothing, so deletions
     * still work.
     */
    private static CharSequence filterAlphanumeric(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Pattern p = Pattern.compile("[0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_]+");
        Matcher m = p.matcher(source.toString());
        if (!m.matches()) {
            return "";
        }
        return null;
    }

    public static InputFilter createAlphanumericFilter() {
        return (source, start, end, dest, dstart, dend) -> filterAlphanumeric(source,start,end,dest,dstart,dend);
    }

    public static void setInputFilters(EditText editText, int maxLength) {
        if (null == editText) {
            return;
        }
        // Replaces any filters already set on the view.
        editText.setFilters(new InputFilter[] { createAlphanumericFilter(), new InputFilter.LengthFilter(maxLength) });
    }
}
