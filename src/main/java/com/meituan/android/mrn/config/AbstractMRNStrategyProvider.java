/*
 * Concrete base IMRNStrategyProvider whose methods return -1 for resource ids and null for
 * factories, services and listeners. The one real object it makes is the loading view provider,
 * built on the library's common loading layout. A subclass overrides only the strategies it
 * injects.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.component.mrnwebview.OnAppendAnalyzeParamsListener;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshViewGroup;
import com.meituan.android.mrn.config.city.ICityControl;
import com.meituan.android.mrn.module.MRNRequestInterceptor;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class AbstractMRNStrategyProvider implements IMRNStrategyProvider {

    @Override
    public int getLoadingTheme() {
        // -1 is returned instead of a style resource, so a subclass that wants a loading theme
        // must override this.
        return -1;
    }

    @NonNull
    @Override
    public IMRNLoadingViewProvider getLoadingViewProvider() {
        // A new provider is built on every call, so views made through separate calls share no
        // provider state, and destroy() on one provider leaves the others alone.
        return new MRNLoadingViewProviderImp(R.layout.mrn_common_loading_layout);
    }

    @Override
    public int getLoadingImageRes() {
        // Like the theme, -1 here stands in place of a drawable resource.
        return -1;
    }

    @Override
    public int getEmptyImageRes() {
        return -1;
    }

    @Override
    public String getBundleUrl(String bundleName) {
        return null;
    }

    @Override
    public RawCall.Factory createRawCallFactory(Context context) {
        return null;
    }

    @Override
    public ICityControl getCityControl(Context context) {
        return null;
    }

    @Override
    public MApiService getMApiService(Context context) {
        return null;
    }

    @Override
    public PullRefreshViewGroup createPullRefreshView(Context context) {
        return null;
    }

    @Override
    public OnAnalyzeParamsListener getAnalyzeParamsListener() {
        return null;
    }

    @Override
    public OnAppendAnalyzeParamsListener getAppendAnalyzeParamsListener() {
        return null;
    }

    @Override
    public MRNRequestInterceptor getRequestInterceptor(String bundleName) {
        // No per-bundle interceptor by default, whatever bundleName is.
        return null;
    }
}
