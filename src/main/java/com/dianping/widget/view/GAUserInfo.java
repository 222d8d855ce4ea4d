package com.dianping.widget.view;

import android.text.TextUtils;

import com.dianping.diting.DTInfoKeys;
import com.dianping.diting.DTUserInfo;

import java.util.Map;

/**
 * The statistics user info a GA event carries, as GAProcessor hears it with each recorded event:
 * the business ids of the event, its list index, the channel it goes to (lx_channel) and custom
 * labels as JSON object text. A null field is unset; orderId is unset at Long.MAX_VALUE.
 */
public class GAUserInfo {

    public String category;
    public Integer index;
    public String queryId;
    public Integer sortId;
    public String keyword;
    public Integer dealId;
    public Integer categoryId;
    public Integer couponId;
    public long orderId = Long.MAX_VALUE;
    public Integer regionId;
    public Integer poiId;
    public String utmSource;
    public String marketingSource;
    public String abTest;
    public String channel;
    public String custom;
    public String identifier;

    /**
     * Writes this info's set fields into params, then the set fields of override over them.
     */
    public void fillParams(Map<String, String> params, GAUserInfo override) {
        putParams(params, true);
        if (override != null) {
            override.putParams(params, true);
        }
    }

    /**
     * Adds this info's set fields that params does not hold yet.
     */
    public void appendParams(Map<String, String> params) {
        putParams(params, false);
    }

    private void putParams(Map<String, String> params, boolean replace) {
        put(params, "category", category, replace);
        put(params, "index", index, replace);
        put(params, "query_id", queryId, replace);
        put(params, "sort_id", sortId, replace);
        put(params, "keyword", keyword, replace);
        put(params, "deal_id", dealId, replace);
        put(params, "category_id", categoryId, replace);
        put(params, "coupon_id", couponId, replace);
        put(params, "order_id", orderId == Long.MAX_VALUE ? null : orderId, replace);
        put(params, "region_id", regionId, replace);
        put(params, "shop_id", poiId, replace);
        put(params, "utm", utmSource, replace);
        put(params, "marketing_source", marketingSource, replace);
        put(params, "lx_channel", channel, replace);
        put(params, "custom", custom, replace);
    }

    private static void put(Map<String, String> params, String key, Object value, boolean replace) {
        if (value != null && (replace || !params.containsKey(key))) {
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * The same ids as the diting user info keys, the channel as its channel and abTest as its "dp" test.
     */
    public DTUserInfo toDTUserInfo() {
        DTUserInfo userInfo = new DTUserInfo();
        setInfo(userInfo, DTInfoKeys.QUERY_ID, queryId);
        setInfo(userInfo, DTInfoKeys.SORT_ID, sortId);
        setInfo(userInfo, DTInfoKeys.KEYWORD, keyword);
        setInfo(userInfo, DTInfoKeys.DEAL_ID, dealId);
        setInfo(userInfo, DTInfoKeys.CAT_ID, categoryId);
        setInfo(userInfo, DTInfoKeys.COUPON_ID, couponId);
        setInfo(userInfo, DTInfoKeys.ORDER_ID, orderId == Long.MAX_VALUE ? null : orderId);
        setInfo(userInfo, DTInfoKeys.REGION_ID, regionId);
        setInfo(userInfo, DTInfoKeys.POI_ID, poiId);
        setInfo(userInfo, DTInfoKeys.INDEX, index);
        if (!TextUtils.isEmpty(channel)) {
            userInfo.setChannel(channel);
        }
        if (!TextUtils.isEmpty(abTest)) {
            userInfo.putAbTest("dp", abTest);
        }
        return userInfo;
    }

    private static void setInfo(DTUserInfo userInfo, DTInfoKeys key, Object value) {
        if (value != null) {
            userInfo.setInfo(key, String.valueOf(value));
        }
    }

    public boolean hasIdentifier() {
        return !TextUtils.isEmpty(identifier);
    }

    public String getIdentifier() {
        return identifier;
    }
}
