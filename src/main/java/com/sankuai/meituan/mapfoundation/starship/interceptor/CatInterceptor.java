package com.sankuai.meituan.mapfoundation.starship.interceptor;

import com.dianping.nvnetwork.RxInterceptor;

/**
 * A ship's statistics: an interceptor on the long-connection channel that reports each response to
 * the CAT monitor (MapCatInterceptor).
 */
public interface CatInterceptor extends RxInterceptor {
}
