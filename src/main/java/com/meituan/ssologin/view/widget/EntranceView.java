/*
 * Builds a horizontal row of clickable text entries, one for each map entry, separated by thin
 * vertical lines, inside entrance_container of the activity_entrance_view layout. Only the
 * constructor that takes the map inflates the layout and adds entries; the others leave the view
 * empty. Entries appear in the map's iteration order.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.DensityUtil;

import java.util.Iterator;
import java.util.Map;

public class EntranceView extends RelativeLayout {
    private Context context;
    private LinearLayout container;

    public EntranceView(Context context) {
        super(context);
    }

    public EntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EntranceView(Context context, Map<String, OnClickListener> itemInfo, String verticalLineColor) {
        super(context);
        this.context = context;
        populateEntries(itemInfo, verticalLineColor);
    }

    private void populateEntries(Map<String, OnClickListener> itemInfo, String verticalLineColor) {
        inflate(context, R.layout.activity_entrance_view, this);
        container = (LinearLayout) findViewById(R.id.entrance_container);

        // Entries with an empty title or a null listener are skipped.
        for (Iterator<Map.Entry<String, OnClickListener>> iterator = itemInfo.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, OnClickListener> nextItem = iterator.next();
            String title = nextItem.getKey();
            OnClickListener clickListener = nextItem.getValue();
            if (TextUtils.isEmpty(title) || clickListener == null) {
                continue;
            }
            TextView textView = new TextView(context);
            textView.setText(title);
            // One colour string tints both the texts and the separators; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            textView.setTextColor(Color.parseColor(verticalLineColor));
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A click is passed to the map's listener along with the clicked TextView.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
            container.addView(textView);
            // A separator follows an entry while the iterator still has entries: 1dp wide and 20dp
            // tall, with a 16dp margin on each side.
            if (iterator.hasNext()) {
                View verticalLine = new View(context);
                verticalLine.setBackgroundColor(Color.parseColor(verticalLineColor));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 1.0F), DensityUtil.dpToPx(context, 20.0F));
                layoutParams.setMargins(DensityUtil.dpToPx(context, 16.0F), 0, DensityUtil.dpToPx(context, 16.0F), 0);
                verticalLine.setLayoutParams(layoutParams);
                container.addView(verticalLine);
            }
        }
    }
}
