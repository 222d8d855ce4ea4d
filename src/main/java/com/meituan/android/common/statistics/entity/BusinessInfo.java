package com.meituan.android.common.statistics.entity;

import java.util.Map;

/**
 * The business values (val_val) an event carries: ids of what the page shows, its custom fields
 * and its A/B tests.
 */
public class BusinessInfo {
    public String query_id;
    public String sort_id;
    public String keyword;
    public String deal_id;
    public String cat_id;
    public String coupon_id;
    public String order_id;
    public String region_id;
    public String poi_id;
    public Map<String, Object> custom;
    public Map<String, Object> ab_test;
}
