/*
 * Builds and shows a bottom sheet dialog. One dialog is created in the constructor, and every show
 * re-inflates either a vertical list layout or a three-column grid layout, chosen by the current
 * type. Each build sets the title visibility and the sheet's peek height, then attaches a
 * RecyclerView with a fresh adapter that gets the shared data, the type, the dialog and the item
 * click listener. The show and dismiss callbacks are registered once and forward to whatever
 * listeners are set at that moment. With a type other than list or grid, no content is built and
 * the dialog is shown as is.
 */
package com.meituan.android.common.ui.bottomsheets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.bottomsheets.adapter.BottomSheetGridAdapter;
import com.meituan.android.common.ui.bottomsheets.model.BottomSheetData;

public class BottomSheetsManager {

    private Context context;
    private View view;
    private int type;
    private BottomSheetData data;
    private BottomSheetDialog dialog;
    private BottomSheetBehavior behavior;
    private BottomSheet.OnListItemClickListener itemClickListener;
    private BottomSheet.OnShowListener showListener;
    private BottomSheet.OnDismissListener dismissListener;
    private TextView titleView;

    public BottomSheetsManager(@NonNull Context context, @NonNull int type, @NonNull BottomSheetData data) {
        this.context = context;
        this.type = type;
        this.data = data;
        this.dialog = new BottomSheetDialog(context);
        // The dialog callbacks read the listener fields when they fire, so setShowListener and
        // setDismissListener take effect at any time without registering again.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(showListener != null){
                    showListener.onShow();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissListener != null){
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void show() {
        // The content must be built before the dialog is shown, so each show picks up the current
        // data, type and item click listener.
        buildContent();
        dialog.show();
    }

    private void buildContent() {
        if(type == BottomSheet.TYPE_LIST){
            buildListLayout();
        }else if(type == BottomSheet.TYPE_GRID){
            buildGridLayout();
        }
    }

    private void buildListLayout() {
        view = LayoutInflater.from(context).inflate(R.layout.commonui_bottomsheets_list_layout,null);
        titleView = (TextView)view.findViewById(R.id.bottom_sheets_title);
        // A null title hides the title view entirely. Any other value, even empty text, leaves it
        // visible.
        if (data.title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.title);
        }else {
            titleView.setVisibility(View.GONE);
        }
        // setContentView must come first, because the inflated view has no parent until the dialog
        // wraps it. BottomSheetBehavior.from on the next line needs that parent.
        dialog.setContentView(view);
        behavior = BottomSheetBehavior.from((View) view.getParent());
        // The peek height is the full screen height in pixels, for example 1920 on a screen 1920
        // pixels tall. The list sheet therefore opens as tall as its content allows, up to the
        // screen.
        int peekHeight = context.getResources().getDisplayMetrics().heightPixels;
        behavior.setPeekHeight(peekHeight);
        // This adapter class serves both layouts. The type argument decides which item layout it
        // inflates.
        BottomSheetGridAdapter adapter = new BottomSheetGridAdapter(context,data,type,dialog,itemClickListener);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.bottom_sheets_list_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void buildGridLayout() {
        view = LayoutInflater.from(context).inflate(R.layout.commonui_bottomsheets_grid_layout,null);
        titleView = (TextView)view.findViewById(R.id.bottom_sheets_title);
        if (data.title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.title);
        }else {
            titleView.setVisibility(View.GONE);
        }
        if(data.title != null){
            titleView.setText(data.title);
        }
        dialog.setContentView(view);
        behavior = BottomSheetBehavior.from((View) view.getParent());
        // 395 dp is converted to pixels. At density 3.0 this gives 1185.0, and the int cast
        // truncates any fraction.
        double dp = context.getResources().getDisplayMetrics().density * 395.0;
        behavior.setPeekHeight((int)dp);
        BottomSheetGridAdapter adapter = new BottomSheetGridAdapter(context,data,type,dialog,itemClickListener);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.bottom_sheets_recycle);
        // The grid has three columns, so six items fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The new type is only read by buildContent, so it applies from the next show.
     */
    public void setType(int type){
        this.type = type;
    }

    public void setItemClickListener(BottomSheet.OnListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShowListener(BottomSheet.OnShowListener showListener){
        this.showListener = showListener;
    }

    public void setDismissListener(BottomSheet.OnDismissListener listener){
        this.dismissListener = listener;
    }
}
