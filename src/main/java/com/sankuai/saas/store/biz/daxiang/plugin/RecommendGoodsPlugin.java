/*
 * A chat-panel plugin button that, when tapped, opens the product-recommendation page. It reads
 * the page's URL from ImPluginConfig and routes through BundlePlatform; the icon and label come
 * from app resources.
 */
package com.sankuai.saas.store.biz.daxiang.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.ImPluginConfig;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;

public class RecommendGoodsPlugin extends Plugin {

    /**
     * The one- and two-argument constructors chain to the three-argument one, passing null
     * attributes and style 0.
     */
    public RecommendGoodsPlugin(Context context) {
        this(context, null);
    }

    public RecommendGoodsPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecommendGoodsPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Static so it can also be called without a plugin instance. If the configured URL is null or
     * empty, it does nothing, so the tap is silently ignored until the config supplies a URL.
     */
    public static void openRecommendGoods(Context context) {
        String merchandiseUrl = ImPluginConfig.getInstance().getMerchandiseBundleUrl();
        if (!TextUtils.isEmpty(merchandiseUrl)) {
            BundlePlatform.route(context, merchandiseUrl);
        }
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.ic_send_recommend_goods;
    }

    @Override
    protected String getPluginName() {
        // The label is read from resources on each call, so it follows the current locale.
        return getResources().getString(R.string.saas_biz_daxiang_recommend_goods);
    }

    @Override
    protected void onPluginClick() {
        // Uses the view's own context for routing.
        openRecommendGoods(getContext());
    }
}
