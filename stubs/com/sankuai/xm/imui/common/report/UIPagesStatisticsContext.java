// Stand-in for the IM UI kit's page statistics (its report module is not in the first commit):
// reports a page's first full draw to the SDK's monitor service, with the page, its session and
// the time of the draw.
package com.sankuai.xm.imui.common.report;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.session.SessionId;

import java.util.HashMap;
import java.util.Map;

public class UIPagesStatisticsContext {

    public static void onPageDrawn(String pageName, SessionId sessionId, boolean fromCache) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageName);
        map.put("sid", sessionId.toKeyString());
        map.put("cache", fromCache);
        map.put("ts", System.currentTimeMillis());
        ServiceManager.getMonitorService().reportEvent("page_drawn", map);
    }
}
