/*
 * Holds one tab's name, module key and count, and header and footer flags, plus nested settings,
 * refresh, separator and MPTInfo objects; all start null.
 */
package com.dianping.shield.dynamic.model.vc

import com.dianping.shield.dynamic.model.extra.MPTInfo

class TabModulesVCInfo {
    var tabName: String? = null
    var moduleKey: String? = null
    var moduleCount: Int? = null
    var showHeader: Boolean? = null
    var showFooter: Boolean? = null
    var settingInfo: ModulesVCSettingInfo? = null
    var dragRefresh: DragRefreshInfo? = null
    var separatorLine: SeparatorLineInfo? = null
    var mptInfo: MPTInfo? = null
}
