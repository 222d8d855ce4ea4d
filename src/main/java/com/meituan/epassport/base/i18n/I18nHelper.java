/*
 * Static holder for the translation implementation. getI18nInterface throws IllegalStateException
 * until setI18nInterface has stored a non-null instance, and passing null to the setter puts it
 * back in that state.
 */
package com.meituan.epassport.base.i18n;

public class I18nHelper {
    private static II18nInterface i18nInstance;

    public static II18nInterface getI18nInterface() {
        if (i18nInstance == null) {
            throw new IllegalStateException("EPassportI18nManager not initialized!");
        }
        return i18nInstance;
    }

    public static void setI18nInterface(II18nInterface iI18nInterface) {
        i18nInstance = iI18nInterface;
    }
}
