/*
 * Shows a message that lists two or more products. bind clears the container, inflates a row for
 * each of the first three products at most, and fills each row through bindSpuItem with image,
 * name and yen price. When there are more than three products, a divider and a "more" text with
 * the total count appear, and tapping that text hands the whole message to
 * Utils.openMultiMerchandise.
 */
package com.sankuai.saas.store.biz.daxiang.ui.viewholder;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.model.MultiMerchandiseMessage;
import com.sankuai.saas.store.biz.daxiang.ui.transform.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MultiMerchandiseViewHolder extends BaseHolder<MultiMerchandiseMessage> {
    private LinearLayout containerLayout;
    private View dividerView;
    private TextView moreText;

    public MultiMerchandiseViewHolder(View itemView) {
        super(itemView);

        containerLayout = findView(R.id.view_container);
        dividerView = findView(R.id.view_divider);
        moreText = findView(R.id.text_more);
    }

    @Override
    public void bind(final MultiMerchandiseMessage multiMerchandiseMessage) {
        // Children are removed before the validity check, so a null or single-item message leaves
        // the container empty rather than showing rows from an earlier bind.
        containerLayout.removeAllViews();
        // Lists of one or fewer are skipped here; MerchandiseViewHolder.bindMulti handles the
        // single-item case.
        if (multiMerchandiseMessage == null || multiMerchandiseMessage.products == null || multiMerchandiseMessage.products.spuList == null || multiMerchandiseMessage.products.spuList.size() <= 1) {
            return;
        }

        List<MultiMerchandiseMessage.SpuInfo> spuInfos = multiMerchandiseMessage.products.spuList;
        // At most three items are shown inline; the rest are reached through the "more" link.
        for (int i = 0; i < spuInfos.size() && i <= 2; i++) {
            // Inflating with the container as parent but attachToRoot false gives the row the
            // container's layout params; the row is then added explicitly.
            View merchandiseView = LayoutInflater.from(getContext()).inflate(R.layout.saas_biz_daxiang_im_multi_merchandise_item, containerLayout, false);
            containerLayout.addView(merchandiseView);
            bindSpuItem(merchandiseView, spuInfos.get(i));
        }
        // The comparison is against 3 because the loop shows indices 0 to 2. With 5 products,
        // three rows are shown and the more text reports 5.
        boolean hasMore = spuInfos.size() > 3;
        dividerView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        moreText.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        if (hasMore) {
            moreText.setText(getContext().getString(R.string.saas_biz_daxiang_merchandise_more, spuInfos.size()));
            // The listener captures the whole message, not just the items left out.
            moreText.setOnClickListener(view -> openMore(multiMerchandiseMessage, view));
        }
    }

    private void bindSpuItem(View merchandiseView, MultiMerchandiseMessage.SpuInfo merchandiseMessage) {
        // A null entry leaves its freshly inflated row with layout defaults and no listener.
        if (merchandiseMessage == null) {
            return;
        }

        if (!TextUtils.isEmpty(merchandiseMessage.jumpLink)) {
            merchandiseView.setOnClickListener(view -> openSpu(merchandiseMessage, view));
        }

        ImageView merchandiseImage = merchandiseView.findViewById(R.id.image_merchandise);
        TextView nameText = merchandiseView.findViewById(R.id.text_name);
        TextView priceText = merchandiseView.findViewById(R.id.text_price);

        int roundSize = getContext().getResources().getDimensionPixelSize(R.dimen.saas_biz_daxiang_image_corner);
        // Loading and price formatting follow MerchandiseViewHolder: a price that cannot be parsed
        // is logged and shown as received.
        Picasso.with().load(merchandiseMessage.spuPic).transform(new RoundedCornersTransformation(roundSize, 0)).placeholder(R.drawable.ic_placeholder).into(merchandiseImage);
        nameText.setText(merchandiseMessage.spuName);
        String price = merchandiseMessage.spuAmount;
        try {
            price = Utils.formatDouble(Double.valueOf(price));
        } catch (Exception e) {
            SaLogger.debugWithThrowable("MerchandiseViewHolder", "formatPrice exception", e);
        }
        // For multi-spec items, only the trailing 起 is grey and resized. For example, "¥12起" has
        // length 4, so both spans cover index 3 to 4.
        if (merchandiseMessage.isMultiSpec) {
            String priceString = "¥" + price + "起";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(priceString);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.saas_biz_daxiang_merchandise_price_suffix_size));
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), priceString.length() - 1, priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(sizeSpan, priceString.length() - 1, priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceText.setText(spannableStringBuilder);
        } else {
            priceText.setText("¥" + price);
        }
    }

    /**
     * Routes through BundlePlatform whatever the link's scheme.
     */
    private void openSpu(MultiMerchandiseMessage.SpuInfo merchandiseMessage, View view) {
        BundlePlatform.route(getContext(), merchandiseMessage.jumpLink);
    }

    /**
     * Opens the full list for the entire message through Utils.
     */
    private void openMore(MultiMerchandiseMessage multiMerchandiseMessage, View view) {
        Utils.openMultiMerchandise(getContext(), multiMerchandiseMessage);
    }
}
