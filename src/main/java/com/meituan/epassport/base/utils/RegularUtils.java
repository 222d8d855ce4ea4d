package com.meituan.epassport.base.utils;

/**
 * Input checks for the login forms.
 */
public class RegularUtils {

    /**
     * True when the text has no white space and no control characters.
     */
    public static boolean isValid(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }
}
