/*
 * Order card shown in chat. It inflates its layout into itself and keeps the three text views.
 * bindOrderMessage stores the message and fills time, amount and status. A tap opens the stored
 * order through either the route entry or the detail entry, depending on a config flag.
 */
package com.sankuai.saas.store.biz.daxiang.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.store.biz.daxiang.IMBizConfig;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.model.OrderMessage;

public class OrderMessageView extends FrameLayout {
    private TextView timeText;
    private TextView statusText;
    private TextView amountText;

    /**
     * Kept so the click listener opens the order from the most recent bind.
     */
    private OrderMessage orderMessage;

    public OrderMessageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public OrderMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderMessageView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this FrameLayout makes the inflated children its own, which is why the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.saas_biz_daxiang_im_order_layout, this, true);

        this.amountText = findViewById(R.id.order_amount_value);
        this.timeText = findViewById(R.id.order_time_value);
        this.statusText = findViewById(R.id.order_status);
        // The listener uses the constructor's context, not the clicked view's.
        this.setOnClickListener(view -> {
            openOrderDetail(context, view);
        });
    }

    private void openOrderDetail(Context context, View view) {
        // Taps before any bind, or after binding null, do nothing.
        if (orderMessage == null) {
            return;
        }
        if (IMBizConfig.getInstance().isNewOrderDetailEntryEnabled(false)) {
            Utils.openOrderRoute(context, orderMessage.orderId, orderMessage.bizChannel);
        } else {
            Utils.openOrderDetail(context, orderMessage.orderId, orderMessage.bizChannel);
        }
    }

    public void bindOrderMessage(OrderMessage message) {
        this.orderMessage = message;
        // Binding null clears the stored order but leaves the earlier texts on screen.
        if (message != null) {
            this.timeText.setText(Utils.formatTimestamp(message.orderTimeStamp));
            this.amountText.setText(message.orderAmount);
            this.statusText.setText(message.status);
        }
    }
}
