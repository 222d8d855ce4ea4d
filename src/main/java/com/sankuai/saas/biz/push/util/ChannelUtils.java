/*
 * Decides whether a push for a given order business type may be auto-printed on a given channel.
 * Channel type 4 is always allowed. Other channels look up a JSON list of per-business-type
 * switches kept in shared storage. The answer defaults to true when no entry matches, the stored
 * value is empty, or reading it throws.
 */
package com.sankuai.saas.biz.push.util;

import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sankuai.saas.biz.push.model.ChannelAutoPrint;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;

import java.util.List;

public class ChannelUtils {
    private static final String CHANNEL_UTILS_TAG = "ChannelUtils";
    private static final String AUTO_PRINT_LIST_KEY = "CHANNEL_AUTO_PRINT_LIST_KEY";
    private static final int AUTO_PRINT_CHANNEL_TYPE = 4;

    public static boolean canPrintByChannel(String bizType, int channelType) {
        if (channelType == AUTO_PRINT_CHANNEL_TYPE) {
            return true;
        }
        try {
            String configJson = StorageUtil.getSharedValue(SaContext.getContext(), AUTO_PRINT_LIST_KEY);
            if (!TextUtils.isEmpty(configJson)) {
                List<ChannelAutoPrint> list = new Gson().fromJson(configJson, new TypeToken<List<ChannelAutoPrint>>() {}.getType());
                for (ChannelAutoPrint channelAutoPrint : list) {
                    // The first entry whose orderBizType equals bizType wins, so later duplicates
                    // are ignored. Entries with a null type never match.
                    if (channelAutoPrint.orderBizType != null && channelAutoPrint.orderBizType.equals(bizType)) {
                        return channelAutoPrint.value;
                    }
                }
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable(CHANNEL_UTILS_TAG, "canPrintByChannel", e);
        }
        return true;
    }
}
