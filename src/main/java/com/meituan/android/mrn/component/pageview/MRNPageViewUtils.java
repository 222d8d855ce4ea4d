/*
 * Builds the Fragment for a page URL by trying providers in a fixed order: the provider keyed by
 * the URL, then the mrnProviderKey provider, then the knbProviderKey provider, and last a fallback
 * that instantiates a Fragment class named in the URL's query. Providers are loaded by key through
 * ServiceLoader and kept in a shared static cache. Failures along the way are logged and end in a
 * blank Fragment instead of null.
 */
package com.meituan.android.mrn.component.pageview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.common.logging.FLog;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.WeakHashMap;

public class MRNPageViewUtils {

    private static final String logTag = "MRNPageViewUtils";

    public static final String mrnProviderKey = "mrn_page_view_mrn_provider";

    public static final String knbProviderKey = "mrn_page_view_knb_provider";

    private static final String fragmentNameKey = "fragmentName";

    private static final String parseQueryArgKey = "parseQueryArg";

    private static final String urlKey = "url";

    private static final String providerKey = "mrn_page_view_provider";

    /**
     * Weak keys let an entry vanish once its key string is no longer referenced elsewhere;
     * getProvider then loads it again.
     */
    private static final WeakHashMap<String, IMRNPageViewProvider> providers = new WeakHashMap<>();

    @NonNull
    private static Fragment createFallbackFragment(Context context, String url) {
        final Uri uri = Uri.parse(url);
        final Bundle bundle = new Bundle();
        final String fragmentName = uri.getQueryParameter(fragmentNameKey);
        if ("true".equals(uri.getQueryParameter(parseQueryArgKey))) {
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
        } else {
            // 不需要解析query,Fragment接收url即可
            bundle.putString(urlKey, url);
        }
        FLog.i(logTag, "createCustomFragment fragmentName:" + fragmentName);
        try {
            return !TextUtils.isEmpty(fragmentName) ? Fragment.instantiate(context, fragmentName, bundle) : new Fragment();
        } catch (Exception e) {
            FLog.e(logTag, String.format("url: %s createCustomFragment error: %s", uri, e.getMessage()));
        }
        return new Fragment();
    }

    public static Fragment createFragment(Context context, String url, IMRNPageViewCallback callback) {
        Log.d("MRNPageView", "createFragment " + url);
        Fragment fragment;
        try {
            // A key with no provider and a provider that returns null both fall through to the
            // next step.
            String simpleUrl = getProviderKeyFromUrl(url);
            fragment = createFragmentFromProvider(context, url, getProvider(simpleUrl), callback);
            if (fragment == null) {
                FLog.i(logTag, String.format("url: %s createFragment fail with simpleUrl : %s", url, simpleUrl));
                fragment = createFragmentFromProvider(context, url, getProvider(mrnProviderKey), callback);
            }
            if (fragment == null) {
                FLog.i(logTag, String.format("url: %s createFragment fail with mrn provider key : %s", url, mrnProviderKey));
                fragment = createFragmentFromProvider(context, url, getProvider(knbProviderKey), callback);
            }
            if (fragment == null) {
                FLog.i(logTag, String.format("url: %s createFragment fail with knb provider key : %s", url, knbProviderKey));
                fragment = createFallbackFragment(context, url);
            }
        } catch (Exception e) {
            fragment = new Fragment();
            FLog.e(logTag, String.format("url: %s createFragment error: %s", url, e.getMessage()));
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Looks in the cache first, and on a miss takes the first service registered under the key. An
     * empty or failed lookup returns null without caching anything, so the load is retried on the
     * next call.
     */
    private static IMRNPageViewProvider getProvider(String providerKey) {
        final WeakHashMap<String, IMRNPageViewProvider> providers = MRNPageViewUtils.providers;
        IMRNPageViewProvider provider = providers.get(providerKey);

        if (provider == null) {
            try {
                provider = ServiceLoader.loadServices(IMRNPageViewProvider.class, providerKey).get(0);
            } catch (Exception ignored) {
                return provider;
            }
            try {
                providers.put(providerKey, provider);
            } catch (Exception ignored) {
            }
        }
        return provider;
    }

    private static String getProviderKeyFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri uri = Uri.parse(url);
        String providerKey = uri.getQueryParameter(MRNPageViewUtils.providerKey);
        if (!TextUtils.isEmpty(providerKey)) {
            // 检测url中有没有包含providerKey的query参数
            return providerKey;
        }
        return uri.buildUpon().clearQuery().toString();
    }

    private MRNPageViewUtils() {
    }

    private static Fragment createFragmentFromProvider(Context context, String url, IMRNPageViewProvider provider, IMRNPageViewCallback callback) {
        Fragment fragment = null;
        if (provider != null) {
            fragment = provider.createFragment(context, url, callback);
        }
        return fragment;
    }
}
