package com.meituan.android.mrn.config;

import java.util.Map;

/**
 * Extra query parameters sent with bundle update requests.
 */
public interface IMRNUpdateProvider {

    Map<String, String> getQueryMap();
}
