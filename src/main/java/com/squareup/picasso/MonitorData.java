package com.squareup.picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Monitor data collected for an image load.
 */
public class MonitorData {
    private String url;
    /**
     * the format of the image which come from server
     */
    private String netFormat;

    /**
     * the width of the image which come from server
     */
    private int netWidth;

    /**
     * the height of the image which come from server
     */
    private int netHeight;

    /**
     * the size of the image which come from server, in bytes
     */
    private int netBytes;

    /**
     * the format of the decoded bitmap
     */
    private String bitmapFormat;

    /**
     * the width of the bitmap after decoding in memory
     */
    private int bitmapWidth;

    /**
     * the height of the bitmap after decoding in memory
     */
    private int bitmapHeight;

    /**
     * the name of the page that loads the image
     */
    private String pageName;

    /**
     * the width of the view which is used to show the image
     */
    private int viewWidth;

    /**
     * the height of the view which is used to show the image
     */
    private int viewHeight;

    /**
     * whether the decoded bitmap has an alpha channel; only reported when not 0
     */
    private int hasAlpha;

    /**
     * will be true if the image is loaded from cache
     */
    private boolean fromCache;

    /**
     * Every key is always present, with null for unset strings and 0 or false for unset numbers
     * and flags. The one exception is has_alpha, which is left out when 0. Ints and the flag are
     * stored boxed.
     */
    public Map<String, Object> toMap() {
        // A new map is built on each call, so changing it does not change this object. HashMap
        // keeps no key order.
        Map<String, Object> data = new HashMap<String, Object>();
        // Keys are snake_case. Renaming one changes the reported data.
        data.put("url", url);
        data.put("net_format", netFormat);
        data.put("net_width", netWidth);
        data.put("net_height", netHeight);
        data.put("net_bytes", netBytes);
        data.put("bitmap_format", bitmapFormat);
        data.put("bitmap_width", bitmapWidth);
        data.put("bitmap_height", bitmapHeight);
        data.put("page_name", pageName);
        data.put("view_width", viewWidth);
        data.put("view_height", viewHeight);
        if(hasAlpha != 0) {
            data.put("has_alpha", hasAlpha);
        }
        data.put("from_cache", fromCache);

        return data;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public String getBitmapFormat() {
        return bitmapFormat;
    }

    public int getNetBytes() {
        return netBytes;
    }

    public int getHasAlpha() {
        return hasAlpha;
    }

    public int getNetHeight() {
        return netHeight;
    }

    public int getNetWidth() {
        return netWidth;
    }

    public String getNetFormat() {
        return netFormat;
    }

    public String getPageName() {
        return pageName;
    }

    public String getUrl() {
        return url;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public void setBitmapFormat(String bitmapFormat) {
        this.bitmapFormat = bitmapFormat;
    }

    /**
     * netBytes is an int, so sizes above Integer.MAX_VALUE (about 2 GiB) cannot be held.
     */
    public void setNetBytes(int netBytes) {
        this.netBytes = netBytes;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setHasAlpha(int hasAlpha) {
        this.hasAlpha = hasAlpha;
    }

    public void setNetHeight(int netHeight) {
        this.netHeight = netHeight;
    }

    public void setNetWidth(int netWidth) {
        this.netWidth = netWidth;
    }

    public void setNetFormat(String netFormat) {
        this.netFormat = netFormat;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }
}
