/*
 * Debug dialog that lists offline package detail items in a RecyclerView and has a close button.
 * The items come from setOfflineInfo, which must be called before the dialog is created. If no
 * items were set, or the list is empty, the RecyclerView gets no layout manager or adapter and
 * stays blank.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.debug.entity.OfflineDebugItem;

import java.util.List;

/**
 * 离线包详情界面，用于展示 离线包详情信息
 */
public class OfflineDebugDialog extends DebugBaseDialog {

    private List<OfflineDebugItem> mItems;

    public OfflineDebugDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knb_view_debug_offline);

        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView infoList = (RecyclerView) findViewById(R.id.info_list);

        // The layout manager, adapter and divider are all attached only inside this check, so
        // nothing is configured for an empty list.
        if (mItems != null && mItems.size() > 0) {
            infoList.setLayoutManager(new LinearLayoutManager(getContext()));
            infoList.setAdapter(new OfflineDebugAdapter(getContext(), mItems));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.a(ContextCompat.a(getContext(), android.R.color.holo_blue_dark));
            infoList.addItemDecoration(itemDecoration);
        }
    }

    public OfflineDebugDialog setOfflineInfo(List<OfflineDebugItem> items) {
        // A null argument is ignored and any list set earlier is kept. An empty list is stored,
        // but still shows nothing.
        if (items == null) {
            return this;
        }
        mItems = items;
        return this;
    }

}
