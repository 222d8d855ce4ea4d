// Stand-in for the analytics SDK (its event server is not reachable here): hands out one named channel per name; events stay in memory.
package com.meituan.android.common.statistics;

import android.content.Context;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Statistics {

    private static final Map<String, Channel> CHANNELS = new ConcurrentHashMap<>();

    private static volatile String sDefaultChannelName = "default";

    private static volatile AbsEnvironment sEnvironment;

    private static volatile Context sContext;

    private static final Set<String> AUTO_PV_DISABLED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private static final Set<String> AUTO_PD_DISABLED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private Statistics() {
    }

    public static void setDefaultChannelName(String channelName) {
        sDefaultChannelName = channelName;
    }

    public static void initStatistics(Context context, AbsEnvironment environment) {
        initStatistics(context);
        sEnvironment = environment;
    }

    /**
     * Init without an environment of the caller's: the current one (if any) stays.
     */
    public static void initStatistics(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isInitialized() {
        return sEnvironment != null;
    }

    /**
     * Stops the automatic page view/page disappear events for the named page class.
     */
    public static void disableAutoPVPD(String className) {
        if (className != null) {
            AUTO_PV_DISABLED.add(className);
            AUTO_PD_DISABLED.add(className);
        }
    }

    /**
     * Stops the automatic page view event for the named page.
     */
    public static void disableAutoPV(String pageInfoKey) {
        if (pageInfoKey != null) {
            AUTO_PV_DISABLED.add(pageInfoKey);
        }
    }

    /**
     * Stops the automatic page disappear event for the named page.
     */
    public static void disableAutoPD(String pageInfoKey) {
        if (pageInfoKey != null) {
            AUTO_PD_DISABLED.add(pageInfoKey);
        }
    }

    private static final Map<String, String> PAGE_NAMES = new ConcurrentHashMap<>();

    /**
     * Files the page's later page view events under the given page name (its group id).
     */
    public static void resetPageName(String pageInfoKey, String pageName) {
        if (pageInfoKey != null && pageName != null) {
            PAGE_NAMES.put(pageInfoKey, pageName);
        }
    }

    /**
     * The page name the page's events are filed under, or null when none was given.
     */
    public static String getPageName(String pageInfoKey) {
        return pageInfoKey == null ? null : PAGE_NAMES.get(pageInfoKey);
    }

    /**
     * Automatic page view events are on for a page unless it or its page class was disabled.
     */
    public static boolean isAutoPVEnabled(String pageInfoKey) {
        return pageInfoKey != null && !AUTO_PV_DISABLED.contains(pageInfoKey) && !AUTO_PV_DISABLED.contains(pageClass(pageInfoKey));
    }

    public static boolean isAutoPDEnabled(String pageInfoKey) {
        return pageInfoKey != null && !AUTO_PD_DISABLED.contains(pageInfoKey) && !AUTO_PD_DISABLED.contains(pageClass(pageInfoKey));
    }

    public static void enableAutoPV(String pageInfoKey) {
        if (pageInfoKey != null) {
            AUTO_PV_DISABLED.remove(pageInfoKey);
        }
    }

    public static void enableAutoPD(String pageInfoKey) {
        if (pageInfoKey != null) {
            AUTO_PD_DISABLED.remove(pageInfoKey);
        }
    }

    private static final Set<String> PAGE_IDENTIFY_DISABLED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Page identification (a request id per page view) is on unless disabled for the page.
     */
    public static void enablePageIdentify(String pageInfoKey) {
        if (pageInfoKey != null) {
            PAGE_IDENTIFY_DISABLED.remove(pageInfoKey);
        }
    }

    public static void disablePageIdentify(String pageInfoKey) {
        if (pageInfoKey != null) {
            PAGE_IDENTIFY_DISABLED.add(pageInfoKey);
        }
    }

    private static volatile PageInfo sLastPage;

    /**
     * Registers a page view under the page's key and name: it gets a new request id (unless page
     * identify is off for it), and the page viewed before it, if another, becomes its referrer.
     */
    public static synchronized void addPageInfo(String pageInfoKey, String pageName) {
        PageInfo info = PageInfoManager.getInstance().addPageInfo(pageInfoKey, pageName);
        if (info == null) {
            return;
        }
        PageInfo last = sLastPage;
        if (last != null && last != info) {
            info.setRefPageName(last.getPageName());
            info.setRefRequestId(last.getRequestId());
        }
        info.setRequestId(PAGE_IDENTIFY_DISABLED.contains(pageInfoKey) ? null : UUID.randomUUID().toString());
        sLastPage = info;
    }

    /**
     * The page viewed last: its name, its referrer's name and its request id, or null before any page view.
     */
    public static String getPageName() {
        PageInfo info = sLastPage;
        return info == null ? null : info.getPageName();
    }

    public static String getRefPageName() {
        PageInfo info = sLastPage;
        return info == null ? null : info.getRefPageName();
    }

    public static String getRequestId() {
        PageInfo info = sLastPage;
        return info == null ? null : info.getRequestId();
    }

    public static String getRequestId(String pageInfoKey) {
        PageInfo info = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return info == null ? null : info.getRequestId();
    }

    public static String getRefPageName(String pageInfoKey) {
        PageInfo info = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return info == null ? null : info.getRefPageName();
    }

    public static String getRefRequestId(String pageInfoKey) {
        PageInfo info = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return info == null ? null : info.getRefRequestId();
    }

    /**
     * Keeps the values for the page's next page events, registering the page if it is new.
     */
    public static void setValLab(String pageInfoKey, Map<String, Object> valLab) {
        PageInfo info = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        if (info == null) {
            info = PageInfoManager.getInstance().addPageInfo(pageInfoKey, null);
        }
        if (info != null) {
            info.addValLab(valLab);
        }
    }

    private static String pageClass(String pageInfoKey) {
        int at = pageInfoKey.indexOf('@');
        return at < 0 ? pageInfoKey : pageInfoKey.substring(0, at);
    }

    public static AbsEnvironment getEnvironment() {
        return sEnvironment;
    }

    public static Channel getChannel() {
        return getChannel(sDefaultChannelName);
    }

    public static Channel getChannel(String channelName) {
        Channel channel = CHANNELS.get(channelName);
        if (channel == null) {
            channel = new Channel(channelName);
            Channel previous = CHANNELS.putIfAbsent(channelName, channel);
            if (previous != null) {
                channel = previous;
            }
        }
        return channel;
    }
}
