/*
 * Debug dialog giving the offline-package overview. It shows whether the global
 * switch_using_offline config is on (it defaults to on when unset), a close button, and a list of
 * OfflineCenter's package configurations rendered by OfflineGlobalAdapter. The list is read once
 * in onCreate; if it is null or empty, the RecyclerView gets no adapter. onStart widens the window
 * to the full parent width each time the dialog starts.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.titans.offline.OfflineCenter;
import com.dianping.titans.offline.entity.OfflineHornConfig;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.R;

import java.util.List;

/**
 * 显示起始界面，用于展示 离线包总信息
 */
public class OfflineGlobalDialog extends Dialog {

    public OfflineGlobalDialog(@NonNull Context context) {
        // Uses CustomDialogTheme when no theme is given.
        this(context, R.style.CustomDialogTheme);
    }

    public OfflineGlobalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Changes to the attributes object take effect only once they are passed back through
        // setAttributes.
        win.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knb_view_debug_offline_global);
        boolean enable = KNBConfig.getBooleanConfig("switch_using_offline", true);
        final TextView enableTxt = (TextView) findViewById(R.id.txt_global_switch);
        enableTxt.setText(getContext().getString(R.string.knb_offline_global_switch, enable ? "开" : "关"));

        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView infoList = (RecyclerView) findViewById(R.id.info_list);

        List<OfflineHornConfig> items = OfflineCenter.getInstance().getHornConfigList();

        // The adapter filters again by stored config, so a non-empty list can still show no rows
        // if none of its scopes has a config.
        if (items != null && items.size() > 0) {
            infoList.setLayoutManager(new LinearLayoutManager(getContext()));
            infoList.setAdapter(new OfflineGlobalAdapter(getContext(), items));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.a(ContextCompat.a(getContext(), android.R.color.holo_blue_dark));
            infoList.addItemDecoration(itemDecoration);
        }
    }
}
