/*
 * Supplies a screen description and a list of module descriptions, plus a shared key constant for
 * in-screen module info.
 */
package com.meituan.hotel.android.hplus.diagnoseTool;

import java.util.List;

public interface IDiagnoseInfoProvider {
    String CUBE_MODULE_IN_SCREEN_INFO_KEY = "CUBE_MODULE_IN_SCREEN_INFO";

    String getScreenInfo();

    List<String> getModuleInfos();
}
