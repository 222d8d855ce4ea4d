package com.meituan.android.mrn.module;

import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;

/**
 * Supplies the interceptors that MRN's network calls go through (for all bundles, or for the
 * bundle a ServiceLoader entry is named after).
 */
public interface MRNRequestInterceptor {

    List<Interceptor> getInterceptors();
}
