package com.dianping.imagemanager.base;

/**
 * The image metric bridge (delay, url, result, type, cache hit, wifi, animated, processing time)
 * that ImageInitTaskUtils hands to the monitor service.
 */
public interface IMMonitorService {

    void pv(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime);

    void pv3(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag);

    void pv3(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag, int from);

    void pv4(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag, String businessUrl);

    void pv4(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag, String businessUrl, int bitmapType);
}
