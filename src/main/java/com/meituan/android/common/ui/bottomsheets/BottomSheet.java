/*
 * A bottom sheet facade that keeps a title and item list in a data object it shares with the
 * manager it creates, and passes type, listeners and show calls on to that manager. The manager
 * reads the data, the type and the item click listener only when show builds the content. So
 * changes to these made after a show appear at the next show.
 */
package com.meituan.android.common.ui.bottomsheets;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.common.ui.bottomsheets.model.BottomSheetData;

import java.util.List;

/**
 * bottom-sheets
 */
public class BottomSheet {
    private Context context;
    private BottomSheetsManager manager;
    private BottomSheetData data;

    public static final int TYPE_LIST = 1;
    public static final int TYPE_GRID = 2;

    public BottomSheet(@NonNull Context context){
        this(context,TYPE_LIST);
    }

    /**
     * The one-argument constructor passes TYPE_LIST here. The same data instance goes to the
     * manager, so setTitle and setList change what the manager reads.
     */
    public BottomSheet(@NonNull Context context,@NonNull int type){
        this.context = context;
        data = new BottomSheetData();
        manager = new BottomSheetsManager(context,type,data);
    }

    public void setType(int type){
        manager.setType(type);
    }

    public void setTitle(String title){
        data.title = title;
    }

    public void setList(List<BottomSheetData.BottomSheetListItemModel> list){
        // The list is stored by reference. Changes made to it later are seen by the next show.
        data.list = list;
    }

    public void show() {
        manager.show();
    }

    /**
     * The manager hands this listener to a new adapter inside show, so a listener set after show
     * reaches only the next show.
     */
    public void setOnListItemClickListener(OnListItemClickListener listener){
        if(manager != null){
            manager.setItemClickListener(listener);
        }
    }

    public void setOnShowListener(OnShowListener listener){
        if(manager != null){
            manager.setShowListener(listener);
        }
    }

    public void setOnDismissListener(OnDismissListener listener){
        if(manager != null){
            manager.setDismissListener(listener);
        }
    }

    public interface OnListItemClickListener{
        void onItemClick(BottomSheetData.BottomSheetListItemModel data, int position);
    }

    public interface OnShowListener{
        void onShow();
    }

    public interface OnDismissListener{
        void onDismiss();
    }

}
