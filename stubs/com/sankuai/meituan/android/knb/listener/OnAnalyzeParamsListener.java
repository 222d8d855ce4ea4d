// Stand-in for the web container's url hook: lets the host add analytics parameters before a url loads.
package com.sankuai.meituan.android.knb.listener;

public interface OnAnalyzeParamsListener {

    String appendAnalyzeParams(String url);
}
