package com.sankuai.meituan.abtestv2.mode;

import java.util.List;

/**
 * The strategies of one server response.
 */
public class ABTestServerData {
    public List<ABTestStrategyBean> tasks;
}
