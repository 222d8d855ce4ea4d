/*
 * Adds no members; it re-exposes IApiAnalyzerProcessor under this package.
 */
package com.sankuai.meituan.common.net;

import com.meituan.android.base.analyse.IApiAnalyzerProcessor;

public interface MeituanApiAnalyzerInterceptor extends IApiAnalyzerProcessor {
}
