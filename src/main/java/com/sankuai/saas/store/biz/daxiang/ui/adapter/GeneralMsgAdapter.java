/*
 * Maps general IM messages to custom bubble views. getViewType turns the parsed CustomMessage type
 * into a view-type code. createView builds the matching view, and bindView parses the message data
 * and fills that view. Both call getViewType, so the view built and the binding applied always
 * agree. Raw types 104 and 128 count only when extendedTypesEnabled; every other message maps to 1
 * and shows a centered LinkTextView with an unsupported-message notice.
 */
package com.sankuai.saas.store.biz.daxiang.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.store.biz.daxiang.ImPluginConfig;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.model.CouponMessage;
import com.sankuai.saas.store.biz.daxiang.model.CustomMessage;
import com.sankuai.saas.store.biz.daxiang.model.MerchandiseMessage;
import com.sankuai.saas.store.biz.daxiang.model.MultiMerchandiseMessage;
import com.sankuai.saas.store.biz.daxiang.model.OrderMessage;
import com.sankuai.saas.store.biz.daxiang.ui.viewholder.CouponViewHolder;
import com.sankuai.saas.store.biz.daxiang.ui.viewholder.MerchandiseViewHolder;
import com.sankuai.saas.store.biz.daxiang.ui.viewholder.MultiMerchandiseViewHolder;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;

import java.util.HashSet;
import java.util.Set;

public class GeneralMsgAdapter implements IGeneralMsgAdapter {
    /**
     * Every code getViewType can return; filled in the constructor and handed to the host by
     * getViewTypes.
     */
    private Set<Integer> viewTypes;
    /**
     * Read once in the constructor, so a later config change does not affect an existing instance.
     */
    private boolean extendedTypesEnabled;

    @Override
    public void init(Context context) {
    }

    @Override
    public void release() {
    }

    @Override
    public void bindView(View view, UIMessage<GeneralMessage> uiMessage) {
        GeneralMessage message = uiMessage.getMessage();
        int viewType = getViewType(message);
        // Type 102 is bound only when the view is the OrderMessageView that createView returns for
        // that type.
        if (viewType == 102 && view instanceof OrderMessageView) {
            OrderMessageView orderMessageView = (OrderMessageView) view;
            OrderMessage orderMessage = OrderMessage.convertOrderMessage(message);
            orderMessageView.bindOrderMessage(orderMessage);
        } else if (viewType == 0) {
            // A new holder is made on every bind; nothing is cached on the view.
            MerchandiseMessage orderMessage = (MerchandiseMessage) Utils.parseMessageData(message, MerchandiseMessage.class);
            new MerchandiseViewHolder(view).bind(orderMessage);
        }  else if(viewType == 104) {
            CouponMessage couponMessage = Utils.parseMessageData(message, CouponMessage.class);
            new CouponViewHolder(view).bind(couponMessage);
        }  else if(viewType == 12801) {
            MultiMerchandiseMessage multiMerchandiseMessage = Utils.parseMessageData(message, MultiMerchandiseMessage.class);
            new MultiMerchandiseViewHolder(view).bind(multiMerchandiseMessage);
        } else if(viewType == 12800) {
            MultiMerchandiseMessage multiMerchandiseMessage = Utils.parseMessageData(message, MultiMerchandiseMessage.class);
            new MerchandiseViewHolder(view).bindMulti(multiMerchandiseMessage);
        } else if (view instanceof LinkTextView) {
            LinkTextView textView = (LinkTextView) view;
            textView.setText("暂不支持此种类型的消息");
        }
    }

    @Override
    public View createView(Context context, UIMessage<GeneralMessage> uiMessage, ViewGroup parent) {
        GeneralMessage message = uiMessage.getMessage();
        int viewType = getViewType(message);
        if (viewType == 102) {
            return new OrderMessageView(context);
        }
        // Codes 0 and 12800 share one layout, matching the holder that bindView uses for both.
        if (viewType == 0 || viewType == 12800) {
            return LayoutInflater.from(context).inflate(R.layout.saas_biz_daxiang_im_merchandise_layout, parent, false);
        }
        if (viewType == 104) {
            return LayoutInflater.from(context).inflate(R.layout.saas_biz_daxiang_im_coupon_layout, parent, false);
        }
        if (viewType == 12801) {
            return LayoutInflater.from(context).inflate(R.layout.saas_biz_daxiang_im_multi_merchandise, parent, false);
        }
        // Fallback view for code 1. The margins are pixel values. If building it throws, the error
        // is logged and an empty View is returned.
        try {
            LinkTextView linkTextView = new LinkTextView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = 40;
            lp.rightMargin = 40;
            linkTextView.setLayoutParams(lp);
            return linkTextView;
        } catch (Exception e) {
            SaLogger.debugWithThrowable("GeneralMsgAdapter", "createView exception", e);
            return new View(context);
        }
    }

    @Override
    public int getViewType(GeneralMessage message) {
        // A null conversion, like any unmatched type, falls through to 1.
        CustomMessage customMessage = CustomMessage.convertMessage(message);
        if (customMessage != null) {
            int type = customMessage.type;
            if (type == 102) {
                return 102;
            }

            if (type == 0) {
                return 0;
            }

            // With the flag off, types 104 and 128 return 1 and render as unsupported.
            if (extendedTypesEnabled && type == 104) {
                return 104;
            }

            // 单个商品使用商品卡片展示，多个商品使用多商品卡片展示
            if (extendedTypesEnabled && type == 128) {
                // Raw type 128 splits into codes 12800 and 12801 by product count. A spuList of
                // size 1 gives 12800; size 0, size 3, or missing data gives 12801.
                MultiMerchandiseMessage multiMerchandiseMessage = Utils.parseMessageData(message, MultiMerchandiseMessage.class);
                if (multiMerchandiseMessage != null &&
                        multiMerchandiseMessage.products != null &&
                        multiMerchandiseMessage.products.spuList != null &&
                        multiMerchandiseMessage.products.spuList.size() == 1) {
                    return 12800;
                }

                return 12801;
            }
        }

        return 1;
    }

    @Override
    public Set<Integer> getViewTypes() {
        return viewTypes;
    }

    /**
     * The set must list every code getViewType can return, including 104 and the two 128 codes
     * even when the flag is off.
     */
    public GeneralMsgAdapter() {
        viewTypes = new HashSet<>();
        viewTypes.add(102);
        viewTypes.add(0);
        viewTypes.add(1);
        viewTypes.add(104);
        viewTypes.add(12800);
        viewTypes.add(12801);
        extendedTypesEnabled = ImPluginConfig.getInstance().isCustomImBubbleRenderEnabled();
    }
}
