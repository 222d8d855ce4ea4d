/*
 * A static front end for click-stream analytics. Page lifecycle calls go to the PageStatistics
 * singleton. Page-name and request-id queries, and direct event writes, go to the Statistics
 * library under the key that AppUtil.generatePageInfoKey builds from the page object. View-bound
 * events are packed into a DTStatisticModel and handed to ClickManager or ExposeManager, which
 * report them later through the model's adapter. Integer.MAX_VALUE serves throughout as the marker
 * for "no index".
 */
package com.dianping.diting;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dianping.ditingcore.click.ClickManager;
import com.dianping.ditingcore.expose.ExposeManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

/**
 * 此类提供点击流相关接口调用
 */
public final class DTAnalytics {
    /**
     * Event type codes. sendEventWithExtra accepts all five. The view-bound path accepts only
     * EVENT_VIEW and EVENT_CLICK. Any other value throws IllegalArgumentException.
     */
    public static final int EVENT_VIEW = 1;
    public static final int EVENT_CLICK = 2;
    public static final int EVENT_EDIT = 3;
    public static final int EVENT_BIZ_ORDER = 4;
    public static final int EVENT_BIZ_PAY = 5;

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private DTAnalytics() {
    }

    /**
     * The implementation writes an automatic page view only when auto PV is enabled for the page
     * key. It also records the start time that onPageEnd turns into a duration.
     */
    public static void onPageStart(@NonNull Context pageObject) {
        PageStatistics.getInstance().onPageStart(pageObject);
    }

    /**
     * A duration is added only if onPageStart recorded a start time for the same page key, so the
     * same page object must be passed to both calls.
     */
    public static void onPageEnd(@NonNull Context pageObject) {
        PageStatistics.getInstance().onPageEnd(pageObject);
    }

    /**
     * The implementation ignores a null or empty name.
     */
    public static void setPageName(@NonNull Context pageObject, String name) {
        PageStatistics.getInstance().setPageName(pageObject, name);
    }

    /**
     * Stores the user info, and its channel if non-empty, as labels under the page key. The next
     * onPageStart or onPageEnd reads them.
     */
    public static void setPageUserInfo(@NonNull Context pageObject, DTUserInfo userinfo) {
        PageStatistics.getInstance().setPageUserInfo(pageObject, userinfo);
    }

    /**
     * Page identification, auto PV and auto PD are switched on or off together.
     */
    public static void setAutoPageEnabled(@NonNull Context pageObject, boolean enabled) {
        PageStatistics.getInstance().setAutoPageEnabled(pageObject, enabled);
    }

    /**
     * Manual page view. The labels stored for the page are replaced by this user info, so a later
     * pageDisappear with null user info reuses them.
     */
    public static void pageView(@NonNull Object pageObject, @NonNull String pageName, DTUserInfo userinfo) {
        PageStatistics.getInstance().pageView(pageObject, pageName, userinfo);
    }

    /**
     * With non-null user info, that info and its channel are reported. With null, the labels
     * stored for the page are reported and then cleared.
     */
    public static void pageDisappear(@NonNull Object pageObject, String pageName, DTUserInfo userinfo) {
        PageStatistics.getInstance().pageDisappear(pageObject, pageName, userinfo);
    }

    /**
     * The user info's values become the labels of the next page events of the page under the key;
     * a null user info changes nothing.
     */
    public static void updateUserInfo(@NonNull Context context, String key, DTUserInfo userinfo) {
        if (userinfo == null) {
            return;
        }
        // Only the info, custom and abtest entries go into the map. Unlike setPageUserInfo, the
        // user info's channel is not stored, and the key is used exactly as given.
        HashMap<String, Object> userInfoMap = new HashMap<>();
        userinfo.toMap(userInfoMap);
        Statistics.setValLab(key, userInfoMap);
    }

    /***
     * 获取页面名
     * @param pageObject 页面
     * @return
     */
    public static String getPageName(Object pageObject) {
        // Each of these queries derives the page key the same way as the write paths, so it must
        // be given the same page object that was used when writing.
        return Statistics.getPageName(AppUtil.generatePageInfoKey(pageObject));
    }

    /***
     * 获取上一个页面名
     * @param pageObject 页面
     * @return
     */
    public static String getRefPageName(Object pageObject) {
        return Statistics.getRefPageName(AppUtil.generatePageInfoKey(pageObject));
    }

    /***
     * 获取当前页面requestId
     * @param pageObject 页面
     * @return
     */
    public static String getRequestId(Object pageObject) {
        return Statistics.getRequestId(AppUtil.generatePageInfoKey(pageObject));
    }

    /***
     * 获取上一个页面requestId
     * @param pageObject 页面
     * @return
     */
    public static String getRefRequestId(Object pageObject) {
        return Statistics.getRefRequestId(AppUtil.generatePageInfoKey(pageObject));
    }

    /**
     * 事件上报
     *
     * @param pageObject 页面context 或者 fragment 建议为 getActivity()
     * @param id         事件id,建议“模块名称字符串_自身字符串”
     * @param userinfo   上报数据
     * @param eventType  参见 DTAnalytics.EVENT_VIEW，DTAnalytics.EVENT_CLICK，DTAnalytics.EVENT_EDIT
     */
    public static void sendEvent(@NonNull Object pageObject, @NonNull String id, DTUserInfo userinfo, int eventType) {
        // Integer.MAX_VALUE means no index label is added.
        sendIndexedEvent(pageObject, id, userinfo, Integer.MAX_VALUE, eventType);
    }

    /**
     * 带索引（类型：整数）的事件上报
     *
     * @param pageObject 页面context 或者 fragment 建议为 getActivity()
     * @param id         事件id,建议“模块名称字符串_自身字符串”
     * @param userinfo   上报数据
     * @param index      索引
     * @param eventType  参见 DTAnalytics.EVENT_VIEW，DTAnalytics.EVENT_CLICK,DTAnalytics.EVENT_EDIT
     */
    public static void sendIndexedEvent(@NonNull Object pageObject, @NonNull String id, DTUserInfo userinfo, int index, int eventType) {
        // An empty string is passed as the extra info.
        sendEventWithExtra(pageObject, id, userinfo, index, "", eventType);
    }

    /**
     * 带索引（类型：整数）和扩展信息的事件上报
     *
     * @param pageObject    页面context 或者 fragment 建议为 getActivity()
     * @param id            事件id,建议“模块名称字符串_自身字符串”
     * @param userinfo      上报数据
     * @param index         索引
     * @param extraInfoJson 扩展数据
     * @param eventType     参见 DTAnalytics.EVENT_VIEW，DTAnalytics.EVENT_CLICK,DTAnalytics.EVENT_EDIT
     */
    public static void sendEventWithExtra(@NonNull Object pageObject, @NonNull String id,
                                          DTUserInfo userinfo, int index,
                                          String extraInfoJson, int eventType) {
        // Each write is filed under this key, so events from the same page object land on the same
        // page record.
        String pageKey = AppUtil.generatePageInfoKey(pageObject);

        String cat = null;
        HashMap<String, Object> userInfoMap = null;
        // Null user info leaves the map null, unless an index is given, and sends to the default
        // channel.
        if (userinfo != null) {
            userInfoMap = new HashMap<>();
            userinfo.toMap(userInfoMap);
            cat = userinfo.getChannel();
        }

        // For example, index 3 puts "index" → "3". This overwrites any index already set in the
        // user info.
        if (index != Integer.MAX_VALUE) {
            if (userInfoMap == null) {
                userInfoMap = new HashMap<>();
            }
            userInfoMap.put(DTInfoKeys.INDEX.toString(), String.valueOf(index));
        }

        // A null or empty channel name selects the default channel.
        Channel channel = TextUtils.isEmpty(cat) ? Statistics.getChannel() : Statistics.getChannel(cat);
        if (eventType == EVENT_VIEW) {
            channel.writeModelView(pageKey, id, userInfoMap, extraInfoJson);
        } else if (eventType == EVENT_CLICK) {
            channel.writeModelClick(pageKey, id, userInfoMap, extraInfoJson);
        } else if (eventType == EVENT_EDIT) {
            channel.writeModelEdit(pageKey, id, userInfoMap, extraInfoJson);
        } else if (eventType == EVENT_BIZ_ORDER) {
            channel.writeBizOrder(pageKey, id, userInfoMap, extraInfoJson);
        } else if (eventType == EVENT_BIZ_PAY) {
            channel.writeBizPay(pageKey, id, userInfoMap, extraInfoJson);
        } else {
            // Nothing has been written when this is thrown.
            throw new IllegalArgumentException("Invalid event type");
        }

    }

    /**
     * 开启页面的曝光预约，当页面启动时由此方法调用
     *
     * @param activity
     */
    public static void startExpose(@NonNull Activity activity) {
        // Paired with stopExpose, which undoes the registration when the page exits.
        ExposeManager.getInstance().registerPage(activity);
    }

    /**
     * 关闭页面的曝光预约，当页面退出时调用此方法
     *
     * @param activity
     */
    public static void stopExpose(@NonNull Activity activity) {
        ExposeManager.getInstance().unregisterPage(activity);
    }


    /**
     * 暂停页面的曝光功能
     *
     * @param activity
     */
    public static void pauseExpose(@NonNull Activity activity) {
        // Delegates to clearRecords. resumeExpose delegates to checkPageExposure.
        ExposeManager.getInstance().clearRecords(activity);
    }

    /**
     * 恢复页面的曝光功能
     *
     * @param activity
     */
    public static void resumeExpose(@NonNull Activity activity) {
        ExposeManager.getInstance().checkPageExposure(activity);
    }

    /**
     * 设置页面曝光是否可用
     *
     * @param activity
     * @param enabled  如果设置为false，则不进行曝光检查
     */
    public static void setExposeEnabled(@NonNull Activity activity, boolean enabled) {
        ExposeManager.getInstance().setExposeEnabled(activity, enabled);
    }

    /**
     * 设置页面View曝光阈值
     *
     * @param activity
     * @param threshold 阈值
     */
    public static void setExposeThreshold(@NonNull Activity activity, int threshold) {
        // The threshold is passed to ExposeManager as the trigger mask.
        ExposeManager.getInstance().setTriggerMask(activity, threshold);
    }

    /**
     * 通用View事件上报
     *
     * @param view      上报数据所属的view
     * @param id        事件id,建议“模块名称字符串_自身字符串”
     * @param userinfo  上报数据
     * @param eventType 参见 DTAnalytics.EVENT_VIEW，DTAnalytics.EVENT_CLICK
     */
    public static void sendViewEvent(@NonNull View view, @NonNull String id,
                                     DTUserInfo userinfo, int eventType) {
        // Integer.MAX_VALUE means no explicit index, so an index stored in the user info can take
        // its place.
        sendViewIndexedEvent(view, id, userinfo, Integer.MAX_VALUE, eventType);
    }

    /**
     * 带索引的(index)的通用View事件上报
     *
     * @param view      上报数据所属的view
     * @param id        事件id,建议“模块名称字符串_自身字符串”
     * @param userinfo  上报数据
     * @param index     索引
     * @param eventType 参见 DTAnalytics.EVENT_VIEW，DTAnalytics.EVENT_CLICK
     */
    public static void sendViewIndexedEvent(@NonNull View view, @NonNull String id,
                                            DTUserInfo userinfo, int index, int eventType) {
        // A null ref object makes the page key come from the view's context.
        sendViewEventWithRef(view, id, userinfo, index, null, eventType);
    }

    /**
     * 带索引的(index)的通用View事件上报
     *
     * @param view      上报数据所属的view
     * @param id        事件id,建议“模块名称字符串_自身字符串”
     * @param userinfo  上报数据
     * @param index     索引
     * @param refObject 用于生成pageInfoKey的页面对象，为空时使用view的context
     * @param eventType 参见 DTAnalytics.EVENT_VIEW，DTAnalytics.EVENT_CLICK
     */
    public static void sendViewEventWithRef(@NonNull View view, @NonNull String id,
                                            DTUserInfo userinfo, int index, Object refObject,
                                            int eventType) {
        // The model is not sent now. It stays with the view and is reported when ClickManager or
        // ExposeManager fires.
        DTStatisticModel model = new DTStatisticModel();
        if (refObject != null) {
            model.pageInfoKey = AppUtil.generatePageInfoKey(refObject);
        } else {
            model.pageInfoKey = AppUtil.generatePageInfoKey(view.getContext());
        }

        // merge copies the entries into this object's own maps, so later setInfo calls on the
        // caller's object do not change the bound model. Null user info yields an empty one.
        DTUserInfo innerUserinfo = new DTUserInfo();
        innerUserinfo.merge(userinfo);
        //index可以写在userinfo中，方式是 DTUserInfo.setInfo(DTInfoKeys.INDEX, String.valueOf(index)),index优先使用控件指定的
        String indexStr = innerUserinfo.getIndex();
        // Example: the user info holds index "5". An argument of Integer.MAX_VALUE gives 5, while
        // an argument of 2 stays 2. A non-numeric stored index makes Integer.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(indexStr) && index == Integer.MAX_VALUE) {
            index = Integer.valueOf(indexStr);
        }
        model.userInfo = innerUserinfo;
        model.eventId = id;
        model.index = index;

        // A click binds the model to the view. A view event registers the view for exposure
        // tracking.
        if (eventType == EVENT_CLICK) {
            ClickManager.getInstance().bindClickModel(view, model);
        } else if (eventType == EVENT_VIEW) {
            ExposeManager.getInstance().trackView(view, model);
        } else {
            // Thrown after the model was built but before it is bound anywhere.
            throw new IllegalArgumentException("Invalid event type");
        }
    }
}
