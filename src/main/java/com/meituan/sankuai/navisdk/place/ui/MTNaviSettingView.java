package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.place.ProxyManager;

/**
 * The navigation settings panel. Its content and its touch handling come from the proxy that
 * ProxyManager supplies; without a proxy it behaves as a plain container.
 */
@Keep
public class MTNaviSettingView extends FrameLayout {
    private final INaviSettingProxy settingProxy;

    public MTNaviSettingView(Context context) {
        this(context, null);
    }

    public MTNaviSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTNaviSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settingProxy = ProxyManager.getInstance().createNaviSettingProxy();
        if (settingProxy != null) {
            settingProxy.initNaviSettingView(this, context);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (settingProxy != null) {
            return settingProxy.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The container's own dispatch, for the proxy to call from its dispatchTouchEvent.
     */
    public boolean dispatchTouchEventSuper(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (settingProxy != null) {
            return settingProxy.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (settingProxy != null) {
            return settingProxy.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public INaviSettingProxy getProxy() {
        return settingProxy;
    }
}
