/*
 * Renders a single product card from either of two message shapes: bind takes a
 * MerchandiseMessage, and bindMulti takes a MultiMerchandiseMessage carrying exactly one SPU. Both
 * load a rounded-corner image with Picasso, show the name and a yen price reformatted through
 * Utils.formatDouble, and can attach a click listener on the whole item view that opens the
 * product link.
 */
package com.sankuai.saas.store.biz.daxiang.ui.viewholder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.model.MerchandiseMessage;
import com.sankuai.saas.store.biz.daxiang.model.MultiMerchandiseMessage;
import com.sankuai.saas.store.biz.daxiang.ui.transform.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

public class MerchandiseViewHolder extends BaseHolder<MerchandiseMessage> {
    private ImageView imageView;
    private TextView nameText;
    private TextView priceText;

    public MerchandiseViewHolder(View itemView) {
        super(itemView);

        imageView = findView(R.id.img);
        nameText = findView(R.id.text_name);
        priceText = findView(R.id.text_price);
    }

    /**
     * Links starting with "http" go through BundlePlatform routing. Anything else is parsed as a
     * URI and started as an Intent with no action. An empty or null url does nothing.
     */
    private void openMerchandise(MerchandiseMessage merchandiseMessage, View view) {
        if (TextUtils.isEmpty(merchandiseMessage.url)) {
            return;
        }
        if (merchandiseMessage.url.startsWith("http")) {
            BundlePlatform.route(getContext(), merchandiseMessage.url);
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(merchandiseMessage.url));
            Context context = getContext();
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SaLogger.debugWithThrowable("MerchandiseViewHolder", "openMerchandise exception", e);
            }
        }
    }


    @Override
    public void bind(final MerchandiseMessage merchandiseMessage) {
        // A null message leaves the previous content and listener in place.
        if (merchandiseMessage != null) {
            final int roundSize = getContext().getResources().getDimensionPixelSize(R.dimen.saas_biz_daxiang_image_corner);
            DaXiangService service = BundlePlatform.getService(DaXiangService.class);
            service.getIMPluginPermission();
            // The listener captures this message, so rebinding replaces it with one for the new
            // message.
            getItemView().setOnClickListener(view -> openMerchandise(merchandiseMessage, view));

            // roundSize, read in pixels from a dimension resource, is handed to
            // RoundedCornersTransformation. The placeholder shows while the image loads.
            Picasso.with().load(merchandiseMessage.imgUrl).transform(new RoundedCornersTransformation(roundSize, 0)).placeholder(R.drawable.ic_placeholder).into(imageView);
            nameText.setText(merchandiseMessage.name);
            String price = merchandiseMessage.price;
            // A price that parses as a double is reformatted. A null or non-numeric string throws
            // here, is logged, and is shown after the yen sign as it came.
            try {
                price = Utils.formatDouble(Double.valueOf(price));
            } catch (Exception e) {
                SaLogger.debugWithThrowable("MerchandiseViewHolder", "formatPrice exception", e);
            }
            priceText.setText("¥" + price);
        }
    }

    /**
     * Binds only when the list holds exactly one non-null SPU; any other shape leaves the view
     * untouched. MultiMerchandiseViewHolder.bind in turn ignores lists of one or fewer.
     */
    public void bindMulti(final MultiMerchandiseMessage multiMerchandiseMessage) {
        if (multiMerchandiseMessage != null && multiMerchandiseMessage.products != null && multiMerchandiseMessage.products.spuList != null && multiMerchandiseMessage.products.spuList.size() == 1 && multiMerchandiseMessage.products.spuList.get(0) != null) {
            MultiMerchandiseMessage.SpuInfo merchandiseMessage = multiMerchandiseMessage.products.spuList.get(0);

            final int roundSize = getContext().getResources().getDimensionPixelSize(R.dimen.saas_biz_daxiang_image_corner);

            // No listener is attached when the SPU has no jump link.
            if (!TextUtils.isEmpty(merchandiseMessage.jumpLink)) {
                getItemView().setOnClickListener(view -> openSpu(merchandiseMessage, view));
            }

            Picasso.with().load(merchandiseMessage.spuPic).transform(new RoundedCornersTransformation(roundSize, 0)).placeholder(R.drawable.ic_placeholder).into(imageView);
            nameText.setText(merchandiseMessage.spuName);
            String price = merchandiseMessage.spuAmount;
            try {
                price = Utils.formatDouble(Double.valueOf(price));
            } catch (Exception e) {
                SaLogger.debugWithThrowable("MerchandiseViewHolder", "formatPrice exception", e);
            }
            // Multi-spec items get the suffix 起 after the price, and only that last character is
            // grey and sized from a dimension resource. If formatting yields "9.9", the string is
            // "¥9.9起" of length 5, so both spans cover index 4 to 5.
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
    }

    /**
     * Routes through BundlePlatform whatever the link's scheme, unlike openMerchandise.
     */
    private void openSpu(MultiMerchandiseMessage.SpuInfo merchandiseMessage, View view) {
        BundlePlatform.route(getContext(), merchandiseMessage.jumpLink);
    }
}
