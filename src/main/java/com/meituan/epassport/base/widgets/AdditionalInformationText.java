/*
 * Shows a list of account extra data as a vertical stack of rows, one inflated row per entry, with
 * the key followed by ": " and then the value.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.network.model.AccountExData;

import java.util.List;

public class AdditionalInformationText extends LinearLayout {

    private Context context;

    public AdditionalInformationText(Context context) {
        this(context, null);
    }

    public AdditionalInformationText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

    }

    public void setExtData(List<AccountExData> accountExDatas) {

        // Earlier rows are cleared first, so repeated calls replace the list instead of appending
        // to it; an empty list leaves the view empty.
        removeAllViews();
        for (AccountExData accountExData : accountExDatas) {
            // Inflated with this as parent but not attached, so the row gets this layout's
            // LayoutParams before addView attaches it.
            View linearLayout = LayoutInflater.from(context).inflate(R.layout.epassport_select_ext_item, this, false);
            TextView tvKey = linearLayout.findViewById(R.id.tv_key);
            TextView tvValue = linearLayout.findViewById(R.id.tv_value);

            tvKey.setText(accountExData.getTagKey() + ": ");
            tvValue.setText(accountExData.getTagValue());
            addView(linearLayout);
        }

    }
}
