/*
 * Shows a banner above a chat session with the customer's most recent order. onMessagesLoaded
 * tracks the newest message. When a batch brings a newer one, it takes the user and store ids from
 * message extension JSON and caches them in userInfo. loadOrderTips then fetches order info.
 * buildTipText runs on the io thread, keeps the order in latestOrder only if it is newer, and
 * formats the text. The banner is updated on the main thread. onClick opens whichever order
 * latestOrder holds, and refreshTips repeats the fetch with the cached ids.
 */
package com.sankuai.saas.store.biz.daxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.R;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.Constants;
import com.sankuai.saas.store.biz.daxiang.IMBizConfig;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.api.Api;
import com.sankuai.saas.store.biz.daxiang.api.ImUserInfo;
import com.sankuai.saas.store.biz.daxiang.api.OrderInfo;
import com.sankuai.saas.store.biz.daxiang.api.OrderInfoResult;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BannerAdapter implements IBannerAdapter, View.OnClickListener {
    /**
     * Once set, it is reused by every later fetch; the ids are not extracted again.
     */
    private ImUserInfo userInfo;
    /**
     * Volatile because buildTipText writes it on the io thread and onClick reads it on the main
     * thread.
     */
    private volatile OrderInfo latestOrder;
    /**
     * Newest message seen so far; a batch with nothing newer than this triggers no fetch.
     */
    private UIMessage latestMessage;
    private short scene;
    private View tipView;
    private TextView tipText;

    // 从最新的消息开始，查找扩展字段中带有user_id和wm_poi_id的消息
    private ImUserInfo extractImUserInfo(List<UIMessage> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return null;
        }

        // Scans from the end so the newest message that carries both ids wins.
        for (int i = messages.size() - 1; i >= 0; i--) {
            UIMessage message = messages.get(i);
            if (message != null && message.getMessage() != null) {
                try {
                    // Any exception while parsing or reading fields is caught below and logged,
                    // and the scan moves on to the next older message.
                    JSONObject extReq = JSON.parseObject(message.getMessage().getExtension());
                    String userId = extReq.getString("user_id");
                    String wmPoidId = extReq.getString("wm_poi_id");

                    // Both ids are required; an extension with user_id but no wm_poi_id is
                    // skipped.
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(wmPoidId)) {
                        continue;
                    }

                    ImUserInfo userInfo = new ImUserInfo();
                    userInfo.poiId = wmPoidId;
                    userInfo.userId = userId;
                    return userInfo;
                } catch (Exception e) {
                    SaLogger.debugWithThrowable("BannerAdapter", "extractImUserInfo exception", e);
                }
            }
        }

        return null;
    }

    // 通过接口拉取最近订单信息并展示在顶部提示栏
    private void loadOrderTips() {
        // Outside the order-tips scene the banner is hidden and no request is made. This check
        // needs tipView, so before onCreateView the fetch runs whatever the scene.
        if (this.scene != Constants.ORDER_TIPS_SCENE && this.tipView != null) {
            this.tipView.setVisibility(View.GONE);
            return;
        }
        BundlePlatform.getService(ApiService.class)
                .getApi("https://im-order.example", Api.class)
                .fetchOrderInfo(userInfo)
                .subscribeOn(Schedulers.io())
                .map(this::buildTipText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String tips) {
                        // A null or empty text (no order, or an order that is not newer) leaves
                        // the banner as it was; nothing here hides it.
                        if (tipView != null && tipText != null && !TextUtils.isEmpty(tips)) {
                            tipView.setVisibility(View.VISIBLE);
                            tipText.setText(tips);
                        }
                    }
                });
    }

    private String buildTipText(OrderInfoResult resultWrapper) {
        if (resultWrapper == null) {
            return null;
        }

        OrderInfo order = resultWrapper.latestOrder;
        if (order == null) {
            return null;
        }

        // The compare-and-set is synchronized because overlapping fetches, such as refreshTips
        // during a load, may race. Only a strictly later createTime is stored. With 1000 stored, a
        // new 1000 returns null and a new 2000 is stored and formatted.
        synchronized (this) {
            if (latestOrder == null || latestOrder.createTime < order.createTime) {
                latestOrder = order;
            } else {
                return null;
            }
        }

        String tipTemplate = getTipTemplate();
        if (tipTemplate != null) {
            String statusShow = "";
            if (!TextUtils.isEmpty(order.orderStatusDesc)) {
                statusShow = "【" + order.orderStatusDesc + "】";
            }
            // Status is wrapped in 【】 or left out when blank. The price gets a ￥ prefix, so an
            // actualPayAmt of 25.5 shows as ￥25.5.
            String tipText = tipTemplate.replace("%%%status%%%", statusShow)
                    .replace("%%%time%%%", Utils.formatTimestamp(order.createTime))
                    .replace("%%%price%%%", "￥" + order.actualPayAmt);
            return tipText;
        }

        return null;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Read on every loadOrderTips call, so a change takes effect on the next fetch.
     */
    public void setScene(short scene) {
        this.scene = scene;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching, for the host to place; taps on the whole banner go to
        // onClick.
        tipView = inflater.inflate(R.layout.saas_biz_daxiang_im_order_tips, parent, false);
        tipText = tipView.findViewById(R.id.order_tips);
        tipView.setOnClickListener(this);
        return tipView;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    private boolean updateLatestMessage(List<UIMessage> messages) {
        // With the feature flag off, this returns false, so onMessagesLoaded never fetches
        // anything.
        if (!Constants.ORDER_TIPS_ENABLED) {
            return false;
        }

        if (CollectionUtils.isEmpty(messages)) {
            return false;
        }

        boolean updated = false;
        for (UIMessage message : messages) {
            // With latest timestamp 100, a batch of 90, 150, 120 sets it to 150 and returns true;
            // a batch of 80 returns false.
            if (latestMessage == null || (message != null && latestMessage.getTimestamp() < message.getTimestamp())) {
                latestMessage = message;
                updated = true;
            }
        }

        return updated;
    }

    public void onMessagesLoaded(List<UIMessage> messages) {
        boolean updated = updateLatestMessage(messages);
        if (!updated) {
            return;
        }

        if (userInfo == null) {
            // If no message in this batch carries both ids, userInfo stays null and the next newer
            // batch tries again.
            userInfo = extractImUserInfo(messages);
        }
        if (userInfo != null) {
            loadOrderTips();
        }
    }

    /**
     * Fetches again without new messages; does nothing until the ids are known.
     */
    public void refreshTips() {
        if (userInfo != null) {
            loadOrderTips();
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the volatile field once, so both ids come from the same order.
        OrderInfo order = latestOrder;
        // The same flag chooses the wording in getTipTemplate, keeping the banner text and the
        // click target in step.
        if (IMBizConfig.getInstance().isNewOrderDetailEntryEnabled(false)) {
            Utils.openOrderRoute(v.getContext(), order.channelOrderId, order.channelId);
        } else {
            Utils.openOrderDetail(v.getContext(), order.channelOrderId, order.channelId);
        }
    }

    /**
     * The two templates differ only in their closing phrase; buildTipText fills the three %%%
     * placeholders.
     */
    private String getTipTemplate() {
        if (IMBizConfig.getInstance().isNewOrderDetailEntryEnabled(false)) {
            return "该用户最近订单" + "%%%status%%%" + "下单时间：" + "%%%time%%%" + " 金额：" + "%%%price%%%" + " 点击查看订单信息 >";
        }
        return "该用户" + "最近订单" + "%%%status%%%" + "下单时间：" + "%%%time%%%" + " 金额：" + "%%%price%%%" + " 点击查看订单详情 >";
    }

    public ImUserInfo getUserInfo() {
        return userInfo;
    }
}
