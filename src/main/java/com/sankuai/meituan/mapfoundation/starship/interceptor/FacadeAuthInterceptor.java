/*
 * Turns auth values carried in a request's header map into a plain-text platinfo header and an
 * AES-encrypted X-INFO header before the request continues. buildParams fills a map under the same
 * four key names that intercept later removes from the headers. intercept passes those values to
 * buildHeaders, which adds package, signature and device details, derives a key from the map key
 * and encrypts that text. The shared instance holds no per-request state.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sankuai.meituan.mapfoundation.base.FoundationUtils;
import com.sankuai.meituan.mapfoundation.security.AESECBUtils;
import com.sankuai.meituan.mapfoundation.security.BaseEncryptUtils;
import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;

import java.io.IOException;
import java.util.Map;

public final class FacadeAuthInterceptor implements Interceptor {

    /**
     * volatile so a thread that sees a non-null instance in getInstance also sees it fully
     * constructed.
     */
    private static volatile FacadeAuthInterceptor instance;

    public static final String MAP_KEY = "mapKey";
    public static final String BIZ = "biz";
    public static final String PLATFORM = "platform";
    public static final String MODULE_VERSION = "moduleVersion";

    private FacadeAuthInterceptor() {
    }

    /**
     * Builds the auth parameters that this interceptor turns into request headers.
     *
     * @param mapKey        map key
     * @param platform      platform name
     * @param biz           business type
     * @param moduleVersion module version
     * @return the parameter map
     */
    public static Map<String, Object> buildParams(String mapKey, String platform, String biz, String moduleVersion) {

        Map<String, Object> params = new ArrayMap<>();
        params.put(MAP_KEY, mapKey);
        params.put(PLATFORM, platform);
        params.put(BIZ, biz);
        params.put(MODULE_VERSION, moduleVersion);
        return params;
    }

    public static FacadeAuthInterceptor getInstance() {
        if (instance == null) {
            synchronized (FacadeAuthInterceptor.class) {
                if (instance == null) {
                    instance = new FacadeAuthInterceptor();
                }
            }
        }
        return instance;
    }

    /**
     * With a null or empty mapKey this returns an empty map, so intercept only strips the four
     * auth entries and adds nothing.
     */
    private Map<String, String> buildHeaders(String mapKey, String platform, String biz, String moduleVersion) {

        Map<String, String> headers = new ArrayMap<>();
        if (TextUtils.isEmpty(mapKey)) {
            return headers;
        }

        // platinfo is sent unencrypted; StringBuilder writes a null platform or moduleVersion as
        // the text null.
        StringBuilder platinfo = new StringBuilder();
        platinfo.append("platform=").append(platform);
        platinfo.append("&version=").append(moduleVersion);
        platinfo.append("&product=meituan");

        headers.put("platinfo", platinfo.toString());

        StringBuilder infoText = new StringBuilder();
        // The leading millisecond timestamp makes the encrypted text differ on each call for the
        // same key and device; biz is appended only when it is non-empty.
        infoText.append("ts=").append(System.currentTimeMillis());
        infoText.append("&packageName=").append(FoundationUtils.getPackageName());
        infoText.append("&SHA1=").append(FoundationUtils.getSignatureSha1());
        infoText.append("&brand=").append(android.os.Build.BRAND);
        infoText.append("&model=").append(android.os.Build.MODEL);
        infoText.append("&manufacturer=").append(android.os.Build.MANUFACTURER);
        infoText.append("&device=").append(android.os.Build.DEVICE);
        infoText.append("&sdkInt=").append(android.os.Build.VERSION.SDK_INT);
        if (!TextUtils.isEmpty(biz)) {
            infoText.append("&biz=").append(biz);
        }

        // The AES key comes from mapKey, so whoever reads X-INFO must apply the same derivation to
        // the same map key.
        String key = BaseEncryptUtils.deriveKey(mapKey);
        String x_info = AESECBUtils.encrypt(infoText.toString(), key);

        headers.put("X-INFO", x_info);

        return headers;
    }

    /**
     * Replaces the auth parameters in the request headers with the platinfo and encrypted X-INFO headers.
     */
    @Override
    public IResponse intercept(Chain chain) throws IOException {
        IRequest request = chain.request();
        // The header map is edited in place: the auth entries are removed and the built headers
        // are put in before the request proceeds; null headers let the request go on untouched.
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            String mapKey = headers.remove(MAP_KEY);
            String platform = headers.remove(PLATFORM);
            String biz = headers.remove(BIZ);
            String moduleVersion = headers.remove(MODULE_VERSION);
            Map<String, String> fetchedMap = buildHeaders(mapKey, platform, biz, moduleVersion);
            headers.putAll(fetchedMap);
        }
        return chain.proceed(request);
    }
}
