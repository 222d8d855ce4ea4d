/*
 * Shows a row with a title and an optional summary that opens a route when tapped. Binding keeps
 * the bean and applies its enabled state and texts. A click routes to the bean's route with the
 * row position appended, and does nothing when no bean is bound or the route is empty.
 */
package com.sankuai.saas.foundation.debug.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.debug.ui.adapter.RecyclerViewHolder;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.TextItemBean;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

public final class TextViewHolder extends RecyclerViewHolder implements View.OnClickListener {

    private final Context context;
    private final TextView titleView;
    private final TextView summaryView;
    /**
     * Replaced on every bind and null before the first one, which is why onClick checks it.
     */
    private TextItemBean itemBean;

    public TextViewHolder(Context context,
                          ViewGroup parent) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.saas_foundation_debug_item_text, parent, false));
        this.context = context;
        titleView = itemView.findViewById(R.id.item_title);
        summaryView = itemView.findViewById(R.id.item_summary);

        itemView.setOnClickListener(this);
    }

    @Override
    public void bindViewHolder(int position, IItemBean itemBean) {
        this.itemBean = TextItemBean.class.cast(itemBean);

        itemView.setEnabled(this.itemBean.isEnable());
        titleView.setEnabled(this.itemBean.isEnable());
        summaryView.setEnabled(this.itemBean.isEnable());

        titleView.setText(this.itemBean.getTitle());
        // An empty summary hides its view, so the row shows only the title.
        if (TextUtils.isEmpty(this.itemBean.getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(this.itemBean.getSummary());
        }
    }

    @Override
    public void onClick(View v) {
        if (itemBean != null && !TextUtils.isEmpty(itemBean.getRoute())) {
            // The position is read when the click happens; for example, a row at position 4 adds
            // __position=4 to the route.
            UriBuilder builder = UriBuilder.parse(itemBean.getRoute())
                    .addQuery("__position", getAdapterPosition() + "");
            BundlePlatform.route(context, builder.build());
        }
    }
}
