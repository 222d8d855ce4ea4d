package com.sankuai.meituan.abtestv2.mode;

import java.util.Map;

/**
 * One experiment's strategy as the server sends it and the disk cache keeps it, keyed by testKey.
 */
public class ABTestStrategyBean {
    public String testKey;
    public String strategyKey;
    public String flowKey;
    public String strategyInfo;
    public String layerKey;
    public int layerId;
    /** Comma-separated link ids, e.g. "a,b". */
    public String linkId;
    /** False keeps the strategy across an app version change. */
    public boolean canUpdateCache;
    public Map<String, ABTestStrategyExtraBean> params;
}
