package com.sankuai.meituan.mapfoundation.datacollector;

import java.util.Map;

/**
 * 埋点数据实体: the statistics channel, the page it happened on, the event's bid and category id
 * and its values.
 */
public final class MetaData {
    String channel;
    String pageInfoKey;
    String bid;
    String cid;
    Map<String, Object> valLab;

    public MetaData(String channel, String pageInfoKey, String bid, String cid, Map<String, Object> valLab) {
        this.channel = channel;
        this.pageInfoKey = pageInfoKey;
        this.bid = bid;
        this.cid = cid;
        this.valLab = valLab;
    }
}
