package com.meituan.android.common.statistics.entity;

import java.util.Map;

/**
 * One analytics event as a channel writes it: its kind, level, ids, labels and business values.
 */
public class EventInfo {
    public EventName nm;
    public EventLevel level;
    public String val_bid;
    public String val_cid;
    public String val_act;
    public Map<String, Object> val_lab;
    public BusinessInfo val_val;
    public String element_id;
    public String index;
    public String event_type;
    public int isAuto;
}
