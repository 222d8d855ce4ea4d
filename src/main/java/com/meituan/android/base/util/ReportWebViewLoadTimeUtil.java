/*
 * Each recording method takes a URL and has an empty body, so calls record nothing.
 */
package com.meituan.android.base.util;

/**
 * @deprecated 废弃不用
 */
@Deprecated
public class ReportWebViewLoadTimeUtil {

    public void recordLoadStart(String url) {

    }

    public void recordLoadFinish(String url) {

    }

    public void recordLoadError(String url) {

    }

}
