// Stand-in for the analytics SDK's page registry: one page record per page key.
package com.meituan.android.common.statistics.pageinfo;

import java.util.concurrent.ConcurrentHashMap;

public final class PageInfoManager {
    private static final PageInfoManager INSTANCE = new PageInfoManager();

    private final ConcurrentHashMap<String, PageInfo> pages = new ConcurrentHashMap<>();

    private PageInfoManager() {
    }

    public static PageInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The page's record, or null when the page was never added.
     */
    public PageInfo getPageInfo(String pageInfoKey) {
        return pageInfoKey == null ? null : pages.get(pageInfoKey);
    }

    /**
     * Adds the page under its key; a page already there keeps its values and takes the new name.
     */
    public PageInfo addPageInfo(String pageInfoKey, String pageName) {
        if (pageInfoKey == null) {
            return null;
        }
        PageInfo info = pages.get(pageInfoKey);
        if (info == null) {
            info = new PageInfo(pageInfoKey, pageName);
            PageInfo previous = pages.putIfAbsent(pageInfoKey, info);
            if (previous != null) {
                info = previous;
            }
        }
        if (pageName != null) {
            info.setPageName(pageName);
        }
        return info;
    }
}
