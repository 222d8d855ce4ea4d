/*
 * Holds the process-wide settings the host app injects: strategy and update providers, network
 * factories, city control, login check, a view and URI settings. It is a lazily created singleton.
 * Most members are plain setters and getters. A few getters create or look up their value on first
 * use: the converter factory, the login check center (found through ServiceLoader) and the URI
 * mapping table. Helpers such as MRNStrategyProvider, RawCallProvider and UpdateProvider read
 * these fields first and supply their own defaults when a field is null.
 */
package com.meituan.android.mrn.config;

import android.net.Uri;
import android.view.View;

import androidx.annotation.StyleRes;

import com.dianping.dataservice.mapi.MApiService;
import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.config.city.ICityControl;
import com.meituan.android.mrn.config.horn.MRNFeatureHornConfig;
import com.meituan.android.mrn.module.MRNRequestInterceptor;
import com.meituan.android.mrn.user.ILoginCheckCenter;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.meituan.android.mrn.utils.JsErrorTemp;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class MRNStrategyManager {
    private View view;

    private boolean enabled;
    private Boolean enabledOverride;
    /**
     * getStandardMrnUri returns this default until setStandardMrnUri replaces it.
     */
    private Uri standardMrnUri = Uri.parse("imeituan://www.meituan.com/standardmrn");
    @StyleRes
    private int styleRes = -1;
    /**
     * Null until the first getUriMappings call or until setUriMappings stores a map.
     */
    private Map<Uri, Uri> uriMappings;

    private IMRNStrategyProvider strategyProvider;
    private IMRNUpdateProvider updateProvider;
    private MRNRequestInterceptor requestInterceptor;
    private IMRNPackageBuilder packageBuilder;
    private RawCall.Factory rawCallFactory;
    private Converter.Factory converterFactory;
    private IAppProvider appProvider;
    private ICityControl cityControl;

    // 未设置时只通过 ServiceLoader 查找一次
    private ILoginCheckCenter loginCheckCenter = null;
    private boolean loginCenterLoaded = false;

    private MApiService mApiService;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. Together
     * with the volatile field, the inner check makes sure only one instance is built and that
     * other threads see it fully constructed.
     */
    public static final MRNStrategyManager getInstance() {
        if (instance == null) {
            synchronized (MRNStrategyManager.class) {
                if (instance == null) {
                    instance = new MRNStrategyManager();
                }
            }
        }
        return instance;
    }

    private MRNStrategyManager() {
    }


    private static volatile MRNStrategyManager instance;

    public void setStrategyProvider(IMRNStrategyProvider strategyProvider) {
        this.strategyProvider = strategyProvider;
        // Besides storing the provider, this turns on JsErrorTemp error logging globally and logs
        // the provider. Nothing in this class turns the logging off again.
        JsErrorTemp.errorEnabled = true;
        JsErrorTemp.logJsError("MRNStrategyManager@setStrategyProvider", "strategyProvider="+strategyProvider);
    }

    public Converter.Factory getConverterFactory() {
        // Builds the default converter only if none was set. Calling setConverterFactory(null)
        // makes the next call build a fresh default.
        if (converterFactory == null) {
            converterFactory = ConverterFactory.create();
        }
        return converterFactory;
    }

    public ILoginCheckCenter getLoginCheckCenter() {
        if (loginCheckCenter == null && !loginCenterLoaded) {
            // The flag is set before the lookup, so a lookup that finds nothing is not repeated on
            // later calls. setLoginCheckCenter can still supply a value at any time.
            loginCenterLoaded = true;
            List<ILoginCheckCenter> loginCheckCenterList = ServiceLoader.loadServices(ILoginCheckCenter.class, null);
            if (loginCheckCenterList != null && loginCheckCenterList.size() > 0) {
                // When several implementations are registered, only the first one returned is
                // used. When none are found, the getter keeps returning null.
                loginCheckCenter = loginCheckCenterList.get(0);
            }
        }
        return loginCheckCenter;
    }

    /**
     * Collects two flags for reporting. If either lookup throws, the error is logged at verbose
     * level and the object is returned with whatever keys were already added. For example, if the
     * image config throws, only enableV8GCWhenPageExit is present.
     */
    public JSONObject getReportExtraData() {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("enableV8GCWhenPageExit", MRNFeatureHornConfig.INSTANCE.isEnableV8GCWhenPageExit());
            extraData.put("enableShrink", ImageConfig.getInstance().isEnableShrink());
        } catch (Throwable e) {
            FLog.v("getReportExtraData", null, e);
        }

        return extraData;
    }

    public Map<Uri, Uri> getUriMappings() {
        // Returns the stored map itself, so entries a caller adds change the manager's mappings.
        // After setUriMappings(null), the next call creates a new empty map.
        if (uriMappings == null) {
            uriMappings = new HashMap<>();
        }
        return uriMappings;
    }

    public void setPackageBuilder(IMRNPackageBuilder packageBuilder) {
        this.packageBuilder = packageBuilder;
    }

    public void setRequestInterceptor(MRNRequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
    }

    public void setStandardMrnUri(Uri standardMrnUri) {
        this.standardMrnUri = standardMrnUri;
    }

    public void setUriMappings(Map<Uri, Uri> uriMappings) {
        // Keeps the caller's map reference as given.
        this.uriMappings = uriMappings;
    }

    public void setStyleRes(@StyleRes int styleRes) {
        this.styleRes = styleRes;
    }

    public void setUpdateProvider(IMRNUpdateProvider updateProvider) {
        this.updateProvider = updateProvider;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabledOverride(Boolean enabledOverride) {
        this.enabledOverride = enabledOverride;
    }

    /**
     * Unlike the converter factory, this getter and the ones after it have no fallback and return
     * null until their setter is called. Defaults come from helpers such as RawCallProvider.
     */
    public IAppProvider getAppProvider() {
        return appProvider;
    }

    public RawCall.Factory getRawCallFactory() {
        return rawCallFactory;
    }

    public ICityControl getCityControl() {
        return cityControl;
    }

    public View getView() {
        return view;
    }

    public MApiService getMApiService() {
        return mApiService;
    }

    public IMRNPackageBuilder getPackageBuilder() {
        return packageBuilder;
    }

    public MRNRequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }

    public Uri getStandardMrnUri() {
        return standardMrnUri;
    }

    public IMRNStrategyProvider getStrategyProvider() {
        return strategyProvider;
    }

    @StyleRes
    public int getStyleRes() {
        return styleRes;
    }

    public IMRNUpdateProvider getUpdateProvider() {
        return updateProvider;
    }

    public Boolean getEnabledOverride() {
        return enabledOverride;
    }

    public void setAppProvider(IAppProvider appProvider) {
        this.appProvider = appProvider;
    }

    public void setRawCallFactory(RawCall.Factory rawCallFactory) {
        this.rawCallFactory = rawCallFactory;
    }

    public void setCityControl(ICityControl cityControl) {
        this.cityControl = cityControl;
    }

    public void setConverterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setLoginCheckCenter(ILoginCheckCenter loginCheckCenter) {
        this.loginCheckCenter = loginCheckCenter;
    }

    public void setMApiService(MApiService mApiService) {
        this.mApiService = mApiService;
    }

}
