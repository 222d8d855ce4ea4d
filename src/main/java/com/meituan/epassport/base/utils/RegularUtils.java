package com.meituan.epassport.base.utils;

import java.util.regex.Pattern;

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

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern LOGIN_NAME = Pattern.compile("[A-Za-z0-9_]{5,20}");
    private static final Pattern PASSWORD_CHARS = Pattern.compile("[\\x21-\\x7E]+");
    private static final Pattern HAS_DIGIT = Pattern.compile(".*\\d.*");
    private static final Pattern HAS_LETTER = Pattern.compile(".*[A-Za-z].*");

    /**
     * A mobile number: 11 digits starting with 1 (whatever country code is picked).
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A login name is 5 to 20 letters, digits or underscores.
     */
    public static boolean isValidLoginName(String name) {
        return name != null && LOGIN_NAME.matcher(name).matches();
    }

    /**
     * A password is 8 to 20 characters long.
     */
    public static boolean isPasswordLengthValid(String password) {
        return password != null && password.length() >= 8 && password.length() <= 20;
    }

    /**
     * A password uses visible ASCII characters only (letters, digits, symbols; no spaces).
     */
    public static boolean isPasswordCharsValid(String password) {
        return password != null && PASSWORD_CHARS.matcher(password).matches();
    }

    /**
     * A password must contain both digits and letters.
     */
    public static boolean isPasswordComplexityValid(String password) {
        return password != null && HAS_DIGIT.matcher(password).matches() && HAS_LETTER.matcher(password).matches();
    }
}
