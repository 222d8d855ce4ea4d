/*
 * Plain data holder for one strategy; extraParams maps string keys to typed
 * ABTestStrategyExtraBean parameters.
 */
package com.sankuai.meituan.abtestv2.mode;

import java.util.HashMap;

/***
 *
 * 分流策略
 */
public class ABTestStrategy{
    public String id;
    public String name;
    public String group;
    public String startTime;
    public String endTime;
    public int status;
    public HashMap<String, ABTestStrategyExtraBean> extraParams;

}
