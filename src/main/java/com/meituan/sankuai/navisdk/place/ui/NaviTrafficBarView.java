/*
 * The traffic bar container gets its proxy from ProxyManager while it is constructed and, if there
 * is one, lets the proxy set up the view. getProxy later returns that same instance.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.place.ProxyManager;

/**
 * Container of the navigation traffic bar; the proxy from ProxyManager fills it with its content.
 */
@Keep
public class NaviTrafficBarView extends FrameLayout {
    /**
     * Null when ProxyManager supplies no proxy; the view is then an empty FrameLayout.
     */
    private final INaviTrafficBarProxy trafficBarProxy;

    public NaviTrafficBarView(Context context) {
        // Every constructor ends in the three-argument one, so each view asks ProxyManager for
        // exactly one proxy.
        this(context, null);
    }

    public NaviTrafficBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaviTrafficBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trafficBarProxy = ProxyManager.getInstance().createNaviTrafficBarProxy();
        if (trafficBarProxy != null) {
            // The view passes itself before its constructor returns, so the proxy sees it not yet
            // attached or measured.
            trafficBarProxy.initNaviTrafficBarView(this, context);
        }
    }

    public INaviTrafficBarProxy getProxy() {
        return trafficBarProxy;
    }
}
