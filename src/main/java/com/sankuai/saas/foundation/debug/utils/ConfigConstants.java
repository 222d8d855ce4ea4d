/*
 * Keeps one process-wide, mutable list of debug option groups that callers fill from a JSON asset
 * file or a JSON array and empty with clear(). Each parse appends, so loading the same source
 * twice lists its groups twice unless clear() runs first. A separate static flag stays true until
 * some caller changes it.
 */
package com.sankuai.saas.foundation.debug.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.debug.ui.bean.GroupTitleItemBean;
import com.sankuai.saas.framework.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

public final class ConfigConstants {

    public static final List<GroupTitleItemBean> DEBUG_ITEMS = new ArrayList<>();

    public static boolean showNotificationEntrance = true;

    public static void parseDebugOptions(String assetFileName) {
        // An asset that parses to null or an empty array leaves the list as it was.
        List<GroupTitleItemBean> options = JSON.parseArray(IOUtils.readAssetFile(assetFileName), GroupTitleItemBean.class);
        if (CollectionUtils.isNotEmpty(options)) {
            DEBUG_ITEMS.addAll(options);
        }
    }

    //以json的格式添加debug选项
    public static void parseDebugOptions(JSONArray options) {
        // This overload appends whatever fastjson returns, with no empty check.
        DEBUG_ITEMS.addAll(JSON.parseArray(options.toJSONString(), GroupTitleItemBean.class));
    }

    public static void clear() {
        DEBUG_ITEMS.clear();
    }
}
