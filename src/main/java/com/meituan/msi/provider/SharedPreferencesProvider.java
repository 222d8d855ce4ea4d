/*
 * Supplies named and default SharedPreferences, a version number and stored long values.
 */
package com.meituan.msi.provider;

import android.content.SharedPreferences;

public interface SharedPreferencesProvider {

    long getSpVersion();

    String getPrefsName();

    SharedPreferences getPreferences(String key);

    long getLongValue(String key);

    SharedPreferences getDefaultPreferences();
}
