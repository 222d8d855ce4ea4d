/*
 * Holds one process-wide login pattern, PATTERN_2 by default; the setter and the public field
 * accept any int, not only the two constants.
 */
package com.meituan.ssologin.config;

public class GlobalLoginPattern {

    public static final int PATTERN_1 = 1;
    public static final int PATTERN_2 = 2;
    
    public static int loginPattern = PATTERN_2;

    public static int getLoginPattern() {
        return loginPattern;
    }

    public static void setLoginPattern(int loginPattern) {
        GlobalLoginPattern.loginPattern = loginPattern;
    }
}
