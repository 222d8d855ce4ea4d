/*
 * Holds one shared, mutable theme in a static field, null until assigned.
 */
package com.meituan.epassport.base.theme;

public class BizThemeManager {

    public static EPassportTheme theme;

}
