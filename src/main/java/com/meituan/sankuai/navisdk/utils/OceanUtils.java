/*
 * Sends analytics events to a Statistics channel: model click, model view, page disappear and page
 * view. Each of the four log methods takes the same path. It checks its inputs, derives a
 * page-info key from the context and falls back to the default channel name when none is given. It
 * then looks up the channel and writes the event, or logs a warning and drops the event if no
 * channel is found. isNaviTypeSupported separately checks the Navigator's current navigation type.
 */
package com.meituan.sankuai.navisdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.sankuai.navisdk.api.inside.Navigator;

import java.util.Map;

/**
 * 提供给各模块使用的ocean埋点输出
 */
public class OceanUtils {
    private static final String TAG = "OceanUtils";

    public static final String DEFAULT_CHANNEL_NAME = "ditu";

    public static final String NAVIGATING_CID = "c_ditu_navigating";

    /**
     * 提供MC输出给不同的地图业务
     *
     * @param context     towards ocean.channel.writeModelClick
     * @param channelName towards Statistics.getChannel
     * @param cid         用来标记上报数据所属cid，必填towards ocean.channel.writeModelClick
     * @param bid         towards ocean.channel.writeModelClick
     * @param params      封装上报的数据
     */
    public static void logModelClick(Context context, String channelName, String cid,
                                     String bid, Map<String, Object> params) {
        // Click events need a context, a cid and a bid. A null or empty value drops the event
        // silently, without the warning that a missing channel produces.
        if (context == null || TextUtils.isEmpty(cid) || TextUtils.isEmpty(bid)) {
            return;
        }
        // The page-info key comes from the context and is computed before the channel lookup, even
        // when the event is dropped afterwards.
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        if (TextUtils.isEmpty(channelName)) {
            // A null or empty channelName both fall back to DEFAULT_CHANNEL_NAME.
            channelName = DEFAULT_CHANNEL_NAME;
        }
        Channel channel = Statistics.getChannel(channelName);
        // An unknown channel only produces a warning that echoes every argument, and the event is
        // lost.
        if (channel == null) {
            Log.w(TAG, "logMC() called with: context = [" + context + "], channelName = " +
                    "[" + channelName + "], cid = [" + cid + "], bid = [" + bid + "], params = " +
                    "[" + params + "]");
            return;
        }
        // The argument order here is bid, params, cid, while the page events pass cid before
        // params and have no bid.
        channel.writeModelClick(pageInfoKey, bid, params, cid);
    }

    /**
     * 提供MV输出给不同的地图业务
     *
     * @param context     towards ocean.channel.writeModelView
     * @param channelName towards Statistics.getChannel
     * @param cid         用来标记上报数据所属cid，必填
     * @param bid         towards ocean.channel.writeModelView
     * @param params      封装上报的数据
     */
    public static void logModelView(Context context, String channelName, String cid,
                                    String bid, Map<String, Object> params) {
        // Uses the same validation and fallbacks as logModelClick. Only the warning text and the
        // channel write call differ.
        if (context == null || TextUtils.isEmpty(cid) || TextUtils.isEmpty(bid)) {
            return;
        }
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        if (TextUtils.isEmpty(channelName)) {
            channelName = DEFAULT_CHANNEL_NAME;
        }
        Channel channel = Statistics.getChannel(channelName);
        if (channel == null) {
            Log.w(TAG, "logMV() called with: context = [" + context + "], channelName =" +
                    " [" + channelName + "], cid = [" + cid + "], bid = [" + bid + "], " +
                    "params = [" + params + "]");
            return;
        }
        channel.writeModelView(pageInfoKey, bid, params, cid);
    }

    /**
     * 提供PD输出给不同的地图业务
     *
     * @param context     towards ocean.channel.writePageDisappear
     * @param channelName towards Statistics.getChannel
     * @param cid         用来标记上报数据所属cid，必填
     * @param params      封装上报的数据
     */
    public static void logPageDisappear(Context context, String channelName, String cid,
                                        Map<String, Object> params) {
        // Page events require only a context and a cid; they take no bid.
        if (context == null || TextUtils.isEmpty(cid)) {
            return;
        }
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        if (TextUtils.isEmpty(channelName)) {
            channelName = DEFAULT_CHANNEL_NAME;
        }
        Channel channel = Statistics.getChannel(channelName);
        if (channel == null) {
            Log.w(TAG, "logPD() called with: context = [" + context + "], channelName = " +
                    "[" + channelName + "], cid = [" + cid + "], params = [" + params + "]");
            return;
        }
        // The order here is cid then params, unlike the model events, which put params before cid.
        channel.writePageDisappear(pageInfoKey, cid, params);
    }

    /**
     * 提供PV输出给不同的地图业务
     *
     * @param context     towards ocean.channel.writePageView
     * @param channelName towards Statistics.getChannel
     * @param cid         用来标记上报数据所属cid，必填
     * @param params      封装上报的数据
     */
    public static void logPageView(Context context, String channelName, String cid,
                                   Map<String, Object> params) {
        // Uses the same checks as logPageDisappear. Only the warning text and the channel write
        // call differ.
        if (context == null || TextUtils.isEmpty(cid)) {
            return;
        }
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        if (TextUtils.isEmpty(channelName)) {
            channelName = DEFAULT_CHANNEL_NAME;
        }
        Channel channel = Statistics.getChannel(channelName);
        if (channel == null) {
            Log.w(TAG, "logPV() called with: context = [" + context + "], channelName = [" +
                    channelName + "], cid = [" + cid + "], params = [" + params + "]");
            return;
        }
        channel.writePageView(pageInfoKey, cid, params);
    }

    /**
     * 当前导航类型是否为 2 或 99
     *
     * @return
     */
    public static boolean isNaviTypeSupported() {
        // The Navigator instance and its common data are dereferenced without null checks.
        int naviType = Navigator.getInstance().getCommonData().getNaviType();
        // Navigation types 2 and 99 return true; any other type returns false.
        return naviType == 2 || naviType == 99;
    }
}
