package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.place.ProxyManager;

/**
 * Container of the enlarged crossing image; the proxy from ProxyManager fills it with its content.
 * Its height can be capped so the crossing image leaves room for the map.
 */
@Keep
public class NaviCrossImageView extends FrameLayout {
    private final INaviCrossProxy crossProxy;
    private int maxHeight = Integer.MAX_VALUE;

    public NaviCrossImageView(Context context) {
        this(context, null);
    }

    public NaviCrossImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaviCrossImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        crossProxy = ProxyManager.getInstance().createNaviCrossProxy();
        if (crossProxy != null) {
            crossProxy.initNaviCrossImageView(this, context);
        }
    }

    /**
     * Caps the measured height in pixels.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight != Integer.MAX_VALUE) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public INaviCrossProxy getProxy() {
        return crossProxy;
    }
}
