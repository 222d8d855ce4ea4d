/*
 * A chat-panel plugin button that opens the send-coupon page. It takes the page's URL from
 * ImPluginConfig and routes to it through BundlePlatform, with the icon and label taken from app
 * resources.
 */
package com.sankuai.saas.store.biz.daxiang.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.ImPluginConfig;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;

public class SendCouponPlugin extends Plugin {


    /**
     * The shorter constructors chain down to the three-argument one with null attributes and
     * default style 0.
     */
    public SendCouponPlugin(Context context) {
        this(context, null);
    }

    public SendCouponPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SendCouponPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

    }

    /**
     * Static so other entry points can open the page directly. A null or empty coupon URL makes it
     * a no-op, so nothing opens until the config provides one.
     */
    public static void openSendCoupon(Context context) {
        String couponUrl = ImPluginConfig.getInstance().getCouponBundleUrl();
        if (!TextUtils.isEmpty(couponUrl)) {
            BundlePlatform.route(context, couponUrl);
        }
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.ic_send_coupon;
    }

    @Override
    protected String getPluginName() {
        // Resolved from resources at call time, so the name follows the current locale.
        return getResources().getString(R.string.saas_biz_daxiang_send_coupon);
    }

    @Override
    protected void onPluginClick() {
        openSendCoupon(getContext());
    }
}
