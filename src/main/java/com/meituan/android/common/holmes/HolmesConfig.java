package com.meituan.android.common.holmes;

import java.util.Map;

/**
 * What the host gives Holmes at init: its build's hash, debug mode and extras sent with each report.
 */
public interface HolmesConfig {

    String getAppHash();

    boolean isDebug();

    Map<String, String> getExtras();
}
