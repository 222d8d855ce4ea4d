/*
 * Turns view and page tracking data into Statistics events: GAUserInfo parameters become EventInfo
 * records, written either as click/view/slide events or as page-view events that carry a
 * BusinessInfo. Views are registered per activity in the GAActivityInfo view map under keys of the
 * form "_<pageKey>_<elementId>[_<identifier>]_<index>". The report methods later walk that map,
 * keep entries whose key belongs to the page, check the view's screen position, and skip keys
 * already in the activity's reported-key list, whose first element is the current request id.
 * Views that pass go through sendViewEvent and sendEvent to GAHelper.recordEvent, and an optional
 * GAProcessor is told of each context event.
 */
package com.dianping.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.DTAnalytics;
import com.dianping.diting.DTUserInfo;
import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.judas.interfaces.GAApplicationInfo;
import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.judas.util.L;
import com.dianping.judas.util.Util;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GAHelperDp {

    /**
     * Static key passed to DTAnalytics.updateUserInfo, shared by every instance of this helper.
     */
    static String analyticsKey;
    /**
     * Receives onEventRecorded after writeContextEvent writes an event; null means no callback is
     * made.
     */
    GAProcessor processor;

    /**
     * Supplies the base parameters in sendEvent when the resolved context is neither an activity
     * info nor an application info.
     */
    private GAUserInfo defaultUserInfo = new GAUserInfo();

    String protocolVersion = "1";

    /**
     * A null userinfo is passed on as a null DTUserInfo, so the update still goes out under
     * analyticsKey.
     */
    synchronized void reportUserInfo(Context application, String pageName, GAUserInfo userinfo, boolean isMock) {

        DTUserInfo userInfo = null;
        if(userinfo != null) {
            userInfo = userinfo.toDTUserInfo();
        }

        DTAnalytics.updateUserInfo(application, analyticsKey, userInfo);

    }

    /**
     * Walks the ContextWrapper chain through getBaseContext and returns the first context
     * implementing GAActivityInfo or GAApplicationInfo; if none does, it returns the innermost
     * context that is not a wrapper, and a null input comes back as null.
     */
    public Context findGAContext(Context context) {
        while (context instanceof ContextWrapper) {
            if(context instanceof GAActivityInfo ||
                    context instanceof GAApplicationInfo) {
                return context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return context;
    }

    /**
     * Writes one event with isAuto 1 for an explicit action; category and index are used only to
     * build a fresh GAUserInfo when gaUserInfo is null, and are ignored otherwise.
     */
    synchronized void writeContextEvent(Context context, String nm, String category, int index, GAUserInfo gaUserInfo, String action, String elementId) {
        if(gaUserInfo == null) {
            gaUserInfo = new GAUserInfo();
            gaUserInfo.category = category;
            gaUserInfo.index = index;
        }

        EventInfo eventInfo = new EventInfo();
        // val_lab is created here if the new EventInfo has none, because the loop below puts
        // entries into it.
        if(eventInfo.val_lab == null) {
            eventInfo.val_lab = new HashMap<>();
        }

        // "tap" becomes "click", "view" and "slide" are kept, any other action gives a null
        // event_type; val_act keeps the raw action.
        eventInfo.event_type = mapEventType(action);
        eventInfo.val_act = action;

        // Integer.MAX_VALUE is this class's marker for "no index", so it is never written as
        // eventInfo.index.
        if(gaUserInfo.index != null && gaUserInfo.index != Integer.MAX_VALUE) {
            eventInfo.index = String.valueOf(gaUserInfo.index);
        }

        // fillParams flattens the user info into string pairs; "lx_channel" is taken out to choose
        // the Statistics channel, and "index" is dropped because it already went into
        // eventInfo.index.
        Map<String, String> maps = new HashMap<>();
        gaUserInfo.fillParams(maps, null);

        String moduleName = maps.get("lx_channel");
        maps.remove("index");
        maps.remove("lx_channel");
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            // Only pairs with a non-empty key and value are copied; "custom" must be a JSON object
            // string and is stored parsed, and if it does not parse that entry alone is skipped
            // and logged while the event is still written.
            if((!TextUtils.isEmpty(entry.getKey())) &&
                    (!TextUtils.isEmpty(entry.getValue()))) {
                if(entry.getKey().equals("custom")) {
                    try {
                        JSONObject jsonObject = new JSONObject(entry.getValue());
                        eventInfo.val_lab.put(entry.getKey(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        L.log("Invalid custom field!", new Object[0]);
                    }
                } else {
                    eventInfo.val_lab.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The nm argument becomes element_id when the event has none.
        if(TextUtils.isEmpty(eventInfo.element_id)){
            eventInfo.element_id = nm;
        }

        // val_bid is built as elementId_nm_action with a null elementId treated as empty:
        // elementId "home", nm "banner", action "tap" gives "home_banner_tap"; elementId null
        // gives "_banner_tap".
        if(TextUtils.isEmpty(eventInfo.val_bid) && !TextUtils.isEmpty(eventInfo.element_id)) {
            if (elementId == null) {
                elementId = "";
            }
            eventInfo.val_bid = elementId + "_" + eventInfo.element_id + "_" + action;
        }

        eventInfo.isAuto = 1;
        // An empty channel name falls back to the default Statistics channel.
        if(TextUtils.isEmpty(moduleName)) {
            Statistics.getChannel().writeEvent(eventInfo);
        } else {
            Statistics.getChannel(moduleName).writeEvent(eventInfo);
        }
        L.log("In Method[contextStatisticsEvent], Event: " + eventInfo.toJson().toString(), new Object[0]);
        // The processor gets the caller's elementId as the reference id and nm as the element id.
        if (processor != null) {
            processor.onEventRecorded(elementId, eventInfo.element_id, gaUserInfo, action);
        }
    }

    @Deprecated
    synchronized void sendViewEvent(View gaView, int index, String eventType) {
        // Only views for which Util.getUserInfo returns info can report; any other view is logged
        // and ignored.
        GAUserInfo gaUserInfo = Util.getUserInfo(gaView);
        if (gaUserInfo == null) {
            L.error("invalid gaView, must implements GAViewDotter interface");
            return;
        }

        // An index of MAX_VALUE keeps the info's own index, except that a stored MAX_VALUE is
        // cleared to null so no index is reported; any other index is assigned to the info before
        // sending.
        if(index == Integer.MAX_VALUE) {
            if(gaUserInfo.index != null && Integer.MAX_VALUE == gaUserInfo.index) {
                gaUserInfo.index = null;
            }
        } else {
            gaUserInfo.index = index;
        }
        // The view's element id is sent as the bid, so it is never "pageview" unless the element
        // id is that string; the context is resolved through findGAContext.
        String viewId = Util.getElementId(gaView);
        sendEvent(gaView, findGAContext(gaView.getContext()), viewId, eventType, gaUserInfo, false);
    }

    /**
     *
     * @param bid
     * @param valAct only support: view, tap, slide
     */
    private synchronized void sendEvent(View view, Context context, String bid, String valAct, GAUserInfo gaUserInfo, boolean nogood) {
        // Builds a parameter map from the page or default user info, then either writes a
        // page-view (MPT) event when bid is "pageview" or hands any other bid to
        // GAHelper.recordEvent as an MGE event.
        String moduleName;

        // Nothing is sent unless the application context implements GAApplicationInfo.
        if(context == null || !(context.getApplicationContext() instanceof GAApplicationInfo)) {
            L.error("invalid application, must implements GAApplicationInfo interface");
            return;
        }

        // The map starts with element_id and event_type when they are non-empty; fillParams below
        // merges in the page or default parameters together with gaUserInfo.
        Map<String, String> mockMaps = new HashMap<>();
        if (!TextUtils.isEmpty(bid)) {
            mockMaps.put("element_id", bid);
        }
        if (!TextUtils.isEmpty(valAct)) {
            mockMaps.put("event_type", valAct);
        }

        // Activity-info contexts add their page user info and page_name; application-info contexts
        // add only page_name; any other context uses defaultUserInfo.
        if(context instanceof GAActivityInfo) {
            GAActivityInfo gaActivityInfo = (GAActivityInfo) context;
            gaActivityInfo.getPageUserInfo().fillParams(mockMaps, gaUserInfo);

            String pageName = AppUtil.generatePageInfoKey(context);
            mockMaps.put("page_name", Statistics.getPageName(pageName));
        } else if (context instanceof GAApplicationInfo) {
            String pageName = AppUtil.generatePageInfoKey(context);
            mockMaps.put("page_name", Statistics.getPageName(pageName));
        } else {
            defaultUserInfo.fillParams(mockMaps, gaUserInfo);
        }

        // lx_channel selects the Statistics channel and is removed so it never reaches the custom
        // fields.
        moduleName = mockMaps.get("lx_channel");
        mockMaps.remove("lx_channel");

        if (TextUtils.equals("pageview", bid)) {
            BusinessInfo businessInfo = new BusinessInfo();
            if(businessInfo.custom == null) {
                businessInfo.custom = new HashMap<>();
            }

            // With a null gaUserInfo the BusinessInfo stays empty and no custom fields are copied;
            // null ids stay null, and orderId uses Long.MAX_VALUE as its unset value.
            if (gaUserInfo != null) {
                businessInfo.query_id = gaUserInfo.queryId;
                businessInfo.sort_id = gaUserInfo.sortId == null ? null : String.valueOf(gaUserInfo.sortId);
                businessInfo.keyword = gaUserInfo.keyword;
                businessInfo.deal_id = gaUserInfo.dealId == null ? null : String.valueOf(gaUserInfo.dealId);
                businessInfo.cat_id = gaUserInfo.categoryId == null ? null : String.valueOf(gaUserInfo.categoryId);
                businessInfo.coupon_id = gaUserInfo.couponId == null ? null : String.valueOf(gaUserInfo.couponId);
                businessInfo.order_id = gaUserInfo.orderId == Long.MAX_VALUE ? null : String.valueOf(gaUserInfo.orderId);
                businessInfo.region_id = gaUserInfo.regionId == null ? null : String.valueOf(gaUserInfo.regionId);
                businessInfo.poi_id = gaUserInfo.poiId == null ? null : String.valueOf(gaUserInfo.poiId);

                // These keys are stripped so that only the remaining parameters are copied into
                // businessInfo.custom.
                mockMaps.remove("query_id");
                mockMaps.remove("sort_id");
                mockMaps.remove("keyword");
                mockMaps.remove("deal_id");
                mockMaps.remove("category_id");
                mockMaps.remove("receipt_id");
                mockMaps.remove("order_id");
                mockMaps.remove("region_id");
                mockMaps.remove("app_type");
                mockMaps.remove("page_name");
                mockMaps.remove("refer_page_name");
                mockMaps.remove("timestamp");
                mockMaps.remove("request_id");
                mockMaps.remove("refer_request_id");
                mockMaps.remove("city_id");
                mockMaps.remove("locate_city_id");
                mockMaps.remove("longitude");
                mockMaps.remove("latitude");
                mockMaps.remove("app_version");
                mockMaps.remove("app_market");
                mockMaps.remove("market_source");
                mockMaps.remove("platform");
                mockMaps.remove("device_type");
                mockMaps.remove("platform_version");
                mockMaps.remove("model");
                mockMaps.remove("idfa");
                mockMaps.remove("mac");
                mockMaps.remove("key_chain_id");
                mockMaps.remove("userid");
                mockMaps.remove("dpid");
                mockMaps.remove("openudid");
                mockMaps.remove("network");
                mockMaps.remove("log_id");
                mockMaps.remove("user_notification_switch");

                mockMaps.remove("event_type");
                mockMaps.remove("userid");
                mockMaps.remove("element_id");
                mockMaps.remove("shop_id");

                // For an Activity opened with a data URI, the URI host is added as the "scheme"
                // custom field.
                if(context instanceof Activity) {
                    Uri uri = ((Activity) context).getIntent().getData();
                    if(uri != null) {
                        mockMaps.put("scheme", uri.getHost());
                    }
                }

                for (Map.Entry<String, String> entry : mockMaps.entrySet()) {
                    if ((!TextUtils.isEmpty(entry.getKey())) &&
                            (!TextUtils.isEmpty(entry.getValue()))) {
                        businessInfo.custom.put(entry.getKey(), entry.getValue());
                    }
                }

                // A non-empty abTest string is wrapped as {"dp": abTest} and stored under the
                // "abtest" key.
                if (!TextUtils.isEmpty(gaUserInfo.abTest)) {
                    if (businessInfo.ab_test == null) {
                        businessInfo.ab_test = new HashMap<>();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("dp", gaUserInfo.abTest);
                        businessInfo.ab_test.put("abtest", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When the context is an Activity, val_lab is replaced with the decoded query
            // parameters of its intent URI.
            Map<String, Object> lab = null;
            if (context instanceof Activity) {
                lab = parseQueryParams((Activity) context);
            }
            EventInfo eventInfo = new EventInfo();
            eventInfo.nm = EventName.MPT;
            eventInfo.val_val = businessInfo;
            // Page-view events are written with isAuto 4, while writeContextEvent uses 1.
            eventInfo.isAuto = 4;
            if(lab != null) {
                eventInfo.val_lab = lab;
            }
            if(TextUtils.isEmpty(moduleName)) {
                Statistics.getChannel().writeEvent(eventInfo);
            } else {
                Statistics.getChannel(moduleName).writeEvent(eventInfo);
            }
            L.log(eventInfo.toJson().toString(), new Object[0]);
        } else {
            // A missing index becomes the MAX_VALUE marker before it goes to recordEvent.
            int index = gaUserInfo != null && gaUserInfo.index != null ?
                    gaUserInfo.index : Integer.MAX_VALUE;

            if (view instanceof GAViewDotter) {
                GAUserInfo viewInfo = ((GAViewDotter) view).getGAUserInfo();
                viewInfo.appendParams(mockMaps);
            }

            String eventType = mapEventType(valAct);

            // The mapped event type and the raw valAct are both passed on, with MGE as the event
            // name.
            GAHelper.getInstance().recordEvent(view, index, eventType, valAct, EventName.MGE);
        }

    }

    /**
     * Splits the encoded query on "&" and URL-decodes each key and value as UTF-8: "a=1&b&c=%20"
     * gives {a:"1", b:"", c:" "}. A part whose "=" is missing or first is kept whole, undecoded,
     * as the key with an empty value; a repeated key keeps its last value; a decode error stops
     * the loop but keeps the pairs already read.
     */
    private Map<String, Object> parseQueryParams(Activity activity) {
        Map<String, Object> lab = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        Uri uri = null;
        // If the intent cannot be read, uri stays null and an empty map is returned.
        try {
            uri = activity.getIntent().getData();
        } catch (Throwable e) {
        }

        if (uri != null) {
            String query = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] queryparts = query.split("&");
                try {
                    for (String querypart : queryparts) {
                        int equalsPosition = querypart.indexOf("=");
                        params.put(
                                equalsPosition > 0 ? URLDecoder.decode(
                                        querypart.substring(0, equalsPosition),
                                        "UTF-8") : querypart,
                                equalsPosition > 0
                                        && querypart.length() > equalsPosition + 1 ? URLDecoder
                                        .decode(
                                                querypart.substring(equalsPosition + 1),
                                                "UTF-8") : ""
                        );
                    }
                } catch (Throwable e) {
                }
            }
        }

        try {
            lab.putAll(params);
        } catch (Throwable e) {
        }

        return lab;
    }

    /**
     * Unknown actions return null, which writeContextEvent stores as the event type.
     */
    private String mapEventType(String eventType) {
        String eventTypeNew = null;
        switch (eventType) {
                case "tap":
                    eventTypeNew = "click";
                    break;
                case "view":
                    eventTypeNew = "view";
                    break;
                case "slide":
                    eventTypeNew = "slide";
                    break;
        }
        return eventTypeNew;
    }

    /**
     * @param userInfo 需要写入 utm 与 marketingsource 的 userinfo
     * @param uri 当前Activity的uri
     * @return 是否带有 utm_ 或 marketingsource_ 参数
     */
    boolean applyUtmParams(GAUserInfo userInfo, Uri uri) {
        // A null userInfo returns false and changes nothing. Only URIs whose scheme is "dianping"
        // supply values, and each value is looked up as "utm_", then "_utm", then "utm" (likewise
        // for marketingsource). The result is true only when a trailing-underscore form is
        // non-empty: "?_utm=x" sets utmSource to "x" but returns false unless "marketingsource_"
        // is set. Any other scheme, or a null uri, clears both fields.
        if (userInfo == null) {
            return false;
        }
        boolean isChanged = false;

        if (uri != null && "dianping".equals(uri.getScheme())) {

            String utmSource = uri.getQueryParameter("utm_");
            if (TextUtils.isEmpty(utmSource)) {
                utmSource = uri.getQueryParameter("_utm");
                if (TextUtils.isEmpty(utmSource)) {
                    utmSource = uri.getQueryParameter("utm");
                }
            } else {
                isChanged = true;
            }
            String marketingsource = uri.getQueryParameter("marketingsource_");
            if (TextUtils.isEmpty(marketingsource)) {
                marketingsource = uri.getQueryParameter("_marketingsource");
                if (TextUtils.isEmpty(marketingsource)) {
                    marketingsource = uri.getQueryParameter("marketingsource");
                }
            } else {
                isChanged = true;
            }
            userInfo.utmSource = (utmSource);
            userInfo.marketingSource = (marketingsource);

        } else {
            userInfo.utmSource = (null);
            userInfo.marketingSource = (null);
        }

        return isChanged;
    }

    static String getPageName() {
        return Statistics.getPageName();
    }

    static String getRefPageName() {
        return  Statistics.getRefPageName();
    }

    private static String stripScheme(String link) {
        if (!TextUtils.isEmpty(link)) {
            return link.replaceFirst("dianping://", "");
        }
        return null;
    }




    /**
     * An empty prefix does nothing; otherwise map entries whose view is null or whose key starts
     * with "_prefix_" are removed, and matching reported keys are removed so those views can
     * report again.
     */
    @Deprecated
    void clearTrackedViews(GAActivityInfo gaActivityInfo, String prefix) {
        if(TextUtils.isEmpty(prefix)) {
            return;
        }

        Iterator<Map.Entry<View, String>> iterator = gaActivityInfo.getViewMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, String> kv = iterator.next();

            if(kv.getKey() == null || hasPrefixId(kv.getValue(), prefix)) {
                iterator.remove();
            }
        }

        Iterator<String> requesterator = gaActivityInfo.getReportedKeys().iterator();
        while (requesterator.hasNext()) {
            if(hasPrefixId(requesterator.next(), prefix)) {
                requesterator.remove();
            }
        }
    }

    /**
     * The prefix must sit between underscores: prefix "home" matches "_home_btn_3" but not
     * "_homepage_btn_3".
     */
    private boolean hasPrefixId(String viewId, String prefix) {
        return !TextUtils.isEmpty(viewId) && !TextUtils.isEmpty(prefix) && viewId.startsWith("_" + prefix + "_");
    }

    void trackViewAt(GAActivityInfo gaActivityInfo, View view, int viewIndex) {
        trackViewInternal(gaActivityInfo, view, viewIndex, null, true, true);
    }

    /**
     * MAX_VALUE means the view is tracked without an index.
     */
    void trackView(GAActivityInfo gaActivityInfo, View view) {
        trackViewInternal(gaActivityInfo, view, Integer.MAX_VALUE, null, true, true);
    }

    /**
     * A non-null key replaces the page key in the view key; with tryImmediately false the view is
     * only registered.
     */
    void trackViewWithKey(GAActivityInfo gaActivityInfo, View view, int viewIndex, String key, boolean tryImmediately) {
        trackViewInternal(gaActivityInfo, view, viewIndex, key, tryImmediately, true);
    }

    /**
     * The view is always registered in the view map first, so that reportVisibleViews or
     * reportViewsOnScroll can report it later even when the activity is inactive or tryImmediately
     * is false; otherwise it is reported now or 500 ms later.
     */
    void trackViewInternal(final GAActivityInfo gaActivityInfo, final View view, int viewIndex, String key, boolean tryImmediately, boolean postDelay) {
        if (view == null || gaActivityInfo == null) {
            return;
        }

        if (!(view instanceof GAViewDotter)) {
            L.error("view must inplements GAViewDotter interface");
            return;
        }

        // An index of -1 is turned into the MAX_VALUE "no index" marker.
        if(viewIndex == -1) {
            viewIndex = Integer.MAX_VALUE;
        }

        final String viewKey = buildViewKey(gaActivityInfo, view, viewIndex, key);
        // Tracking the same view again replaces its key.
        gaActivityInfo.getViewMap().put(view, viewKey);

        if (!gaActivityInfo.isActive()) {
            return;
        }

        if(!tryImmediately) {
            return;
        }

        if(postDelay) {
            // The delayed run checks the view's position later on its message queue, using the key
            // built now.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportTopView(gaActivityInfo, view, viewKey);
                }
            }, 500);
        } else {
            reportTopView(gaActivityInfo, view, viewKey);
        }

    }

    /**
     * Page key "p1", element id "btn", identifier "42", index 3 gives "_p1_btn_42_3"; with no
     * identifier and no index it gives "_p1_btn_2147483647". The last segment is parsed back as
     * the index when reporting, and only keys that begin with "_<pageKey>_" pass reportTopView and
     * reportVisibleView.
     */
    private String buildViewKey(GAActivityInfo gaActivityInfo, View view, int viewIndex, String key) {
        String viewKey = "_" + ( key == null ? gaActivityInfo.getPageKey() : key ) + "_" + Util.getElementId(view);
        GAUserInfo gaUserInfo = Util.getUserInfo(view);

        if(gaUserInfo != null && gaUserInfo.hasIdentifier()) {
            viewKey += "_" + gaUserInfo.getIdentifier();
        }
        viewKey += "_" + viewIndex;
        return viewKey;
    }

    /**
     * Uses the vertical bounds check only; a non-empty prefix limits reporting to matching keys,
     * an empty one reports every entry, and entries whose view is null are removed.
     */
    void reportVisibleViews(GAActivityInfo gaActivityInfo, String prefix) {
        Iterator<Map.Entry<View, String>> iterator = gaActivityInfo.getViewMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, String> kv = iterator.next();
            if (kv.getKey() == null) {
                iterator.remove();
            } else {
                if(!TextUtils.isEmpty(prefix)) {
                    if(hasPrefixId(kv.getValue(), prefix)) {
                        reportTopView(gaActivityInfo, kv.getKey(), kv.getValue());
                    }
                } else {
                    reportTopView(gaActivityInfo, kv.getKey(), kv.getValue());
                }
            }
        }
    }

    /**
     * Same walk as reportVisibleViews but uses the stricter isViewVisible check.
     */
    void reportViewsOnScroll(GAActivityInfo gaActivityInfo, String prefix) {
        Iterator<Map.Entry<View, String>> iterator = gaActivityInfo.getViewMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, String> kv = iterator.next();
            if (kv.getKey() == null) {
                iterator.remove();
            } else {
                if(!TextUtils.isEmpty(prefix)) {
                    if(hasPrefixId(kv.getValue(), prefix)) {
                        reportVisibleView(gaActivityInfo, kv.getKey(), kv.getValue());
                    }
                } else {
                    reportVisibleView(gaActivityInfo, kv.getKey(), kv.getValue());
                }
            }
        }
    }

    /**
     * Keys from another page are ignored; the index is parsed from the text after the last "_",
     * and MAX_VALUE reaches sendViewEvent as "no index".
     */
    private void reportTopView(GAActivityInfo gaActivityInfo, View view, String viewKey) {
        if(!hasPrefixId(viewKey, gaActivityInfo.getPageKey())) {
            return;
        }

        if(isInVerticalBounds(gaActivityInfo, view)) {
            // A true result means this key was already reported for the current request, or there
            // is no request id, so nothing is sent.
            if(checkNewRequest(viewKey, gaActivityInfo)) {
                return;
            }
            sendViewEvent(view, Integer.valueOf(viewKey.substring(viewKey.lastIndexOf("_") + 1)), "view");
        }
    }

    private void reportVisibleView(GAActivityInfo gaActivityInfo, View view, String viewKey) {
        if(!hasPrefixId(viewKey, gaActivityInfo.getPageKey())) {
            return;
        }

        if(isViewVisible(gaActivityInfo,view)) {
            if(checkNewRequest(viewKey, gaActivityInfo)) {
                return;
            }
            sendViewEvent(view, Integer.valueOf(viewKey.substring(viewKey.lastIndexOf("_") + 1)), "view");
        }
    }

    /**
     * The top edge must be at or below the top bound, and the top edge plus the bottom offset must
     * not exceed the screen height: with topBound 100, bottomOffset 150 and screenHeight 1920, y
     * 1770 passes and 1771 fails. If the location cannot be read, the result is false.
     */
    public boolean isInVerticalBounds(GAActivityInfo gaActivityInfo, View view) {
        if (view == null || gaActivityInfo == null) {
            return false;
        }

        int[] location = new int[2];
        location[1] = 0;
        try {
            view.getLocationOnScreen(location);
        } catch (Exception e) {
            return false;
        }

        return location[1] >= gaActivityInfo.getTopBound() && (location[1] + gaActivityInfo.getBottomOffset()) <= gaActivityInfo.getScreenHeight();
    }

    /**
     * In addition to the vertical check, the view must be VISIBLE, have a non-zero measured width
     * or height, and have an x inside [0, screenWidth). The bottom test is strict here: with the
     * numbers above, y 1769 passes and 1770 fails.
     */
    public boolean isViewVisible(GAActivityInfo gaActivityInfo, View view) {
        if (view == null || gaActivityInfo == null) {
            return false;
        }

        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
        } catch (Exception e) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE && (view.getMeasuredHeight() > 0 || view.getMeasuredWidth() > 0)
                && location[0] >= 0 && location[0] < gaActivityInfo.getScreenWidth() &&
                location[1] >= gaActivityInfo.getTopBound() && (location[1] + gaActivityInfo.getBottomOffset()) < gaActivityInfo.getScreenHeight();
    }

    /**
     * Returns true to mean "skip". Index 0 of the reported keys holds the request id that the
     * other keys belong to. A new request id resets the list so every view can report again: with
     * [r1, k1], request r1 and key k1 gives true; k2 is added and gives false; request r2 makes
     * the list [r2, k2] and gives false. A null request id always gives true.
     */
    private boolean checkNewRequest(String viewKey, GAActivityInfo gaActivityInfo) {
        if (gaActivityInfo == null || Statistics.getRequestId() == null) {
            return true;
        } else {
            if (gaActivityInfo.getReportedKeys().size() != 0 && Statistics.getRequestId().equals(gaActivityInfo.getReportedKeys().get(0))) {
                // 在同一个page中出现过
                if (gaActivityInfo.getReportedKeys().contains(viewKey)) {
                    return true;
                } else {
                    gaActivityInfo.getReportedKeys().add(viewKey);
                    return false;
                }
            } else {
                gaActivityInfo.getReportedKeys().clear();
                gaActivityInfo.getReportedKeys().add(0, Statistics.getRequestId());
                gaActivityInfo.getReportedKeys().add(viewKey);
                return false;
            }
        }
    }

    @Deprecated
    void setProcessor(GAProcessor processor) {
        this.processor = processor;
    }

    @Deprecated
    public void clearProcessor() {
        this.processor = null;
    }
}
