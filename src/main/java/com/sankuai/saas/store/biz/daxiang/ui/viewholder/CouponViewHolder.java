/*
 * Shows one coupon card. The constructor caches the six child views, and bind copies the coupon's
 * name, amount, expiry, spending threshold and optional user name into them.
 */
package com.sankuai.saas.store.biz.daxiang.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.model.CouponMessage;

public class CouponViewHolder extends BaseHolder<CouponMessage> {
    private TextView nameText;
    private TextView valueText;
    private TextView expireDateText;
    private TextView limitPriceText;
    private TextView userNameText;
    private View dividerView;

    public CouponViewHolder(View itemView) {
        super(itemView);

        nameText = findView(R.id.text_coupon_name);
        valueText = findView(R.id.text_coupon_value);
        expireDateText = findView(R.id.text_expire_date);
        limitPriceText = findView(R.id.text_limit_price);
        userNameText = findView(R.id.text_user_name);
        dividerView = findView(R.id.view_divider);
    }

    @Override
    public void bind(CouponMessage couponMessage) {
        // A null coupon leaves whatever was bound before on screen.
        if (couponMessage == null) {
            return;
        }

        // An empty or null name falls back to a generic coupon label from resources.
        nameText.setText(TextUtils.isEmpty(couponMessage.name) ? getContext().getString(R.string.saas_biz_daxiang_coupon_name) : couponMessage.name);
        // Amounts go through Utils.formatDouble. The threshold below is formatted the same way and
        // then placed into a format string.
        valueText.setText(Utils.formatDouble(couponMessage.price));
        expireDateText.setText(getContext().getString(R.string.saas_biz_daxiang_coupon_expire_time, couponMessage.expireDate));
        limitPriceText.setText(getContext().getString(R.string.saas_biz_daxiang_coupon_limit_price, Utils.formatDouble(couponMessage.limitPrice)));
        // The user name and its divider are shown together only when a user name is present. The
        // text is set in either case.
        userNameText.setVisibility(TextUtils.isEmpty(couponMessage.userName) ? View.GONE : View.VISIBLE);
        dividerView.setVisibility(TextUtils.isEmpty(couponMessage.userName) ? View.GONE : View.VISIBLE);
        userNameText.setText(getContext().getString(R.string.saas_biz_daxiang_coupon_username, couponMessage.userName));
    }
}
