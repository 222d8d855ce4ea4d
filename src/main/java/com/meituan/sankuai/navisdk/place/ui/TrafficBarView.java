/*
 * Custom view whose construction, drawing and measuring are handed to a proxy obtained from
 * ProxyManager. Every constructor chains to the three-argument one. That constructor creates the
 * proxy and gives it this view and its context before any measure or draw can happen. Each
 * override runs the standard View step first and the proxy second, and getProxy returns the same
 * proxy so callers can configure it.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.place.ProxyManager;

@Keep
public class TrafficBarView extends View {
    private ITrafficBarProxy trafficBarProxy;

    public TrafficBarView(Context context) {
        this(context, null);
    }

    public TrafficBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrafficBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trafficBarProxy = ProxyManager.getInstance().createTrafficBarProxy();
        trafficBarProxy.initTrafficBarView(this, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trafficBarProxy.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        trafficBarProxy.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ITrafficBarProxy getProxy() {
        return trafficBarProxy;
    }
}
