package com.dianping.widget.view;

import android.text.TextUtils;
import android.view.View;

import com.dianping.judas.util.Util;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a GA view's events to the statistics channel its user info names (lx_channel), or to the
 * default channel: its element id, index and params, and the block exposures a pager reports.
 */
public class GAHelper {

    private static final GAHelper INSTANCE = new GAHelper();

    public static GAHelper instance() {
        return INSTANCE;
    }

    public static GAHelper getInstance() {
        return INSTANCE;
    }

    /**
     * An index of Integer.MAX_VALUE writes no index.
     */
    public void recordEvent(View view, int index, String eventType, String valAct, EventName nm) {
        Map<String, String> params = new HashMap<>();
        GAUserInfo userInfo = Util.getUserInfo(view);
        if (userInfo != null) {
            userInfo.fillParams(params, null);
        }
        write(Util.getElementId(view), index, eventType, valAct, nm, params);
    }

    /**
     * A view event of the block, at the exposed page's index.
     */
    public void exposeView(String blockId, View view, int index) {
        Map<String, String> params = new HashMap<>();
        GAUserInfo userInfo = Util.getUserInfo(view);
        if (userInfo != null) {
            userInfo.fillParams(params, null);
        }
        write(blockId, index, "view", "view", EventName.MGE, params);
    }

    private void write(String elementId, int index, String eventType, String valAct, EventName nm, Map<String, String> params) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.nm = nm;
        eventInfo.element_id = elementId;
        eventInfo.event_type = eventType;
        eventInfo.val_act = valAct;
        if (index != Integer.MAX_VALUE) {
            eventInfo.index = String.valueOf(index);
        }
        String channel = params.remove("lx_channel");
        params.remove("index");
        eventInfo.val_lab = new HashMap<String, Object>(params);
        if (TextUtils.isEmpty(channel)) {
            Statistics.getChannel().writeEvent(eventInfo);
        } else {
            Statistics.getChannel(channel).writeEvent(eventInfo);
        }
    }
}
