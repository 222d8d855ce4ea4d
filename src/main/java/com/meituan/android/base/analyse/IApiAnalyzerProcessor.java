package com.meituan.android.base.analyse;

/**
 * Adds the app's analysis parameters to a request's url.
 */
public interface IApiAnalyzerProcessor {

    String appendAnalyzeParams(String url);
}
