// Stand-in for the analytics SDK's page record: a page's name and the values (val_lab) its next page events carry.
package com.meituan.android.common.statistics.pageinfo;

import java.util.HashMap;
import java.util.Map;

public class PageInfo {
    private final String key;
    private volatile String pageName;
    private final Map<String, Object> valLab = new HashMap<>();
    private volatile String category = "";
    private volatile String requestId;
    private volatile String refPageName;
    private volatile String refRequestId;

    public PageInfo(String key, String pageName) {
        this.key = key;
        this.pageName = pageName;
    }

    public String getKey() {
        return key;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * The values kept for the page; changes to the map change what the page keeps.
     */
    public Map<String, Object> getValLab() {
        return valLab;
    }

    public void addValLab(Map<String, Object> values) {
        if (values != null) {
            valLab.putAll(values);
        }
    }

    public void clearValLab() {
        valLab.clear();
    }

    /**
     * The channel the page's events are reported under; empty for the default channel.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The id of the page's latest page view, null while page identify is off for it.
     */
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The page viewed before this one, and its request id.
     */
    public String getRefPageName() {
        return refPageName;
    }

    public void setRefPageName(String refPageName) {
        this.refPageName = refPageName;
    }

    public String getRefRequestId() {
        return refRequestId;
    }

    public void setRefRequestId(String refRequestId) {
        this.refRequestId = refRequestId;
    }
}
