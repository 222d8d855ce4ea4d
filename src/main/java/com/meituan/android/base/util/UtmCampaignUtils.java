/*
 * Builds a campaign string by filling BaseConfig values into a lettered template and appending
 * optional suffixes.
 */
package com.meituan.android.base.util;

import android.text.TextUtils;

import com.meituan.android.base.BaseConfig;

public class UtmCampaignUtils {

    private static final String UTM_FORMAT = "A%sB%sC%s%sE%s";

    public static String buildCampaign(int channel) {
        // Channel 3 inserts "D3", while zero or negative channels insert nothing; the G and H
        // parts follow only when their values are non-empty.
        String id = String.format(UTM_FORMAT, "group", BaseConfig.businessLine, BaseConfig.cityCode, channel >0? "D" + channel :"",
                BaseConfig.userId);
        if (!TextUtils.isEmpty(BaseConfig.deviceToken)) {
            id += "G" + BaseConfig.deviceToken;
        }
        if (!TextUtils.isEmpty(BaseConfig.cityTag)) {
            id += "H" + BaseConfig.cityTag;
        }
        return id;
    }
}
