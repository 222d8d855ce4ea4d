/*
 * Process-wide registry that forwards factory calls to two separately registered delegates. The
 * IProxyCallback methods go to proxyCallback, and the INaviUIProxyProvider methods go to
 * uiProxyProvider. Every forwarding method returns null while its delegate is unset. Consumers
 * such as the navigation fragments ask once, in their constructors, so they get a working proxy
 * only if the matching setter ran first.
 */
package com.meituan.sankuai.navisdk.place;

import android.content.Intent;

import com.meituan.sankuai.navisdk.place.ui.INaviActivityCallback;
import com.meituan.sankuai.navisdk.place.ui.INaviCrossProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviFragmentCallback;
import com.meituan.sankuai.navisdk.place.ui.INaviSettingProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviTrafficBarProxy;
import com.meituan.sankuai.navisdk.place.ui.ITrafficBarProxy;
import com.meituan.sankuai.navisdk.place.ui.IUnityNaviFragmentCallback;
import com.meituan.sankuai.navisdk.shadow.api.INaviUIProxyProvider;

public class ProxyManager implements IProxyCallback, INaviUIProxyProvider {
    /**
     * Static even though access goes through the singleton, so the setters write class-wide state;
     * it stays null until setProxyCallback runs.
     */
    private static IProxyCallback proxyCallback;
    private static INaviUIProxyProvider uiProxyProvider;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ProxyManager instance = new ProxyManager();

    private ProxyManager() {
    }

    public static ProxyManager getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier delegate. Passing null makes the four IProxyCallback factories return
     * null again, while proxies built earlier are left as they are.
     */
    public void setProxyCallback(IProxyCallback proxyCallback) {
        ProxyManager.proxyCallback = proxyCallback;
    }

    /**
     * Independent of setProxyCallback, so fragment and activity proxies and UI proxies can be
     * registered or cleared separately.
     */
    public void setUiProxyProvider(INaviUIProxyProvider uiProxyProvider) {
        ProxyManager.uiProxyProvider = uiProxyProvider;
    }

    @Override
    public OriginNaviFragment buildPlaceNaviFragment(Intent intent) {
        if (proxyCallback == null) {
            return null;
        }
        return proxyCallback.buildPlaceNaviFragment(intent);
    }

    @Override
    public INaviActivityCallback createActivityProxy() {
        if (proxyCallback == null) {
            return null;
        }
        return proxyCallback.createActivityProxy();
    }

    @Override
    public INaviFragmentCallback createFragmentProxy() {
        if (proxyCallback == null) {
            return null;
        }
        return proxyCallback.createFragmentProxy();
    }

    @Override
    public IUnityNaviFragmentCallback createUnityFragmentProxy() {
        if (proxyCallback == null) {
            return null;
        }
        return proxyCallback.createUnityFragmentProxy();
    }

    @Override
    public ITrafficBarProxy createTrafficBarProxy() {
        if (uiProxyProvider == null) {
            return null;
        }
        return uiProxyProvider.createTrafficBarProxy();
    }

    @Override
    public INaviCrossProxy createNaviCrossProxy() {
        if (uiProxyProvider == null) {
            return null;
        }
        return uiProxyProvider.createNaviCrossProxy();
    }

    @Override
    public INaviSettingProxy createNaviSettingProxy() {
        if (uiProxyProvider == null) {
            return null;
        }
        return uiProxyProvider.createNaviSettingProxy();
    }

    @Override
    public INaviTrafficBarProxy createNaviTrafficBarProxy() {
        if (uiProxyProvider == null) {
            return null;
        }
        return uiProxyProvider.createNaviTrafficBarProxy();
    }

}
