/*
 * Callback contract for building an AOI label from its config and for reacting to a selected AOI
 * id.
 */
package com.meituan.sankuai.navisdk_ui.customisation;

import com.meituan.sankuai.navisdk_ui.map.custom.AoiConfigInfo;

public interface ICustomAoiWidget {

    String buildAoiText(AoiConfigInfo aoiConfigInfo);

    void onAoiSelected(String id);

}
