package com.sankuai.meituan.kernel.net.okhttp3;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Cookies of the network module's HTTP client: kept in memory for the process, taken only from
 * the server that set them.
 */
public class MTCookieManager extends CookieManager {

    public MTCookieManager() {
        super(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
