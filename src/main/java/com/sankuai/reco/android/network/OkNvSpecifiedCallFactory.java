/*
 * Wraps an OkNvCallFactory built from an OkHttp factory and an NV factory, and adds a url-prefix
 * override. Requests whose url starts with a configured prefix go straight to the NV factory, and
 * all others follow the wrapped factory's own choice. The prefix list is static, shared by every
 * instance, and set through setForceNvUrl as a comma-separated string. The getters and
 * setUseNvNetwork forward to the wrapped factory, so any state set through them lives there.
 */
package com.sankuai.reco.android.network;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.oknv.OkNvCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.common.util.log.SaLogger;

public class OkNvSpecifiedCallFactory extends OkNvCallFactory {

    // url prefixes whose requests always go through the NV network
    private static String[] forceNvUrls;

    public static final String FORCE_NV_KEY = "forceNv";

    private OkNvCallFactory nvCallFactory;

    private OkNvSpecifiedCallFactory(OkHttpCallFactory okFactory,
                                     NVNetworkCallFactory nvFactory) {
        nvCallFactory = OkNvCallFactory.of(okFactory, nvFactory);
    }


    /**
     * Matching uses startsWith on the whole url with untrimmed entries. An empty entry left by
     * split, as in ",p", matches every url.
     */
    private boolean shouldForceNv(Request request) {
        if (forceNvUrls == null || forceNvUrls.length <= 0 || TextUtils.isEmpty(request.url())) {
            return false;
        }
        for (String forceNvUrl : forceNvUrls) {
            if (request.url().startsWith(forceNvUrl)) {
                return true;
            }
        }
        return false;
    }

    public static void setForceNvUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            forceNvUrls = null;
        } else {
            try {
                forceNvUrls = url.split(",");
            } catch (Exception e) {
                SaLogger.debugWithThrowable("OkNvSpecifiedCallFactory", "startBundle exception", e);
                forceNvUrls = null;
            }
        }
    }

    public static OkNvSpecifiedCallFactory create(OkHttpCallFactory okFactory,
                                                  NVNetworkCallFactory nvFactory) {
        return new OkNvSpecifiedCallFactory(okFactory, nvFactory);
    }

    @Override
    public NVNetworkCallFactory getNvFactory() {
        return nvCallFactory.getNvFactory();
    }

    @Override
    public OkHttpCallFactory getOkHttpFactory() {
        return nvCallFactory.getOkHttpFactory();
    }

    @Override
    public void setUseNvNetwork(boolean useNVNetwork) {
        nvCallFactory.setUseNvNetwork(useNVNetwork);
    }

    @Override
    public RawCall get(Request request) {
        // Calling getNvFactory directly bypasses the wrapped factory's setUseNvNetwork setting for
        // matching urls.
        if (shouldForceNv(request)) {
            return nvCallFactory.getNvFactory().get(request);
        } else {
            return nvCallFactory.get(request);
        }
    }
}
