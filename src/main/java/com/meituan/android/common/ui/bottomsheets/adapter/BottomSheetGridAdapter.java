/*
 * A RecyclerView adapter that binds a bottom sheet item list to rows, using a list item layout or
 * a grid item layout according to the type. Both layouts share one holder that shows an optional
 * image and a name. A click on a row dismisses the dialog, if there is one, and then calls the
 * item click listener with the item and the holder's current adapter position. A null data object
 * or a null list counts as zero items. The setters change the fields without notifying the
 * RecyclerView.
 */
package com.meituan.android.common.ui.bottomsheets.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.bottomsheets.BottomSheet;
import com.meituan.android.common.ui.bottomsheets.model.BottomSheetData;

public class BottomSheetGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BottomSheetData data;
    private int type;
    private BottomSheetDialog dialog;
    private BottomSheet.OnListItemClickListener itemClickListener;

    /**
     * Starts with an empty data object, the list type, no dialog and no listener. The setters can
     * supply these afterwards.
     */
    public BottomSheetGridAdapter(@NonNull Context context) {
        this(context,new BottomSheetData(),BottomSheet.TYPE_LIST,null,null);
    }

    public BottomSheetGridAdapter(@NonNull Context context, @NonNull BottomSheetData data, @NonNull int type, BottomSheetDialog dialog, BottomSheet.OnListItemClickListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.type = type;
        this.dialog = dialog;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(type == BottomSheet.TYPE_LIST){
            return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.commonui_bottomsheets_listitem,parent,false));
        }else if(type == BottomSheet.TYPE_GRID){
            return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.commonui_bottomsheets_griditem,parent,false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GridViewHolder){
            final GridViewHolder gridViewHolder = (GridViewHolder)holder;
            final BottomSheetData.BottomSheetListItemModel item = getItem(position);
            // The item is null only when the position is outside the list. The row is then left as
            // it was.
            if(item != null){
                // Visibility is set in both branches because holders are recycled. A holder that
                // showed an image earlier must hide it for an item without one.
                if(item.drawable == null){
                    gridViewHolder.imageView.setVisibility(View.GONE);
                }else {
                    gridViewHolder.imageView.setVisibility(View.VISIBLE);
                    gridViewHolder.imageView.setImageDrawable(item.drawable);
                }
                gridViewHolder.nameView.setText(item.name);
                // A new listener is attached on every bind. It captures this bind's item, so a
                // recycled holder never reports an item it showed before.
                gridViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog != null){
                            // The dialog is dismissed before the listener runs, so the listener
                            // sees a sheet that is already closing.
                            dialog.dismiss();
                        }
                        if(itemClickListener != null){
                            // getAdapterPosition gives the holder's position at click time, which
                            // can differ from the position it was bound at.
                            itemClickListener.onItemClick(item,gridViewHolder.getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    private BottomSheetData.BottomSheetListItemModel getItem(int position) {
        // getItemCount returns 0 for null data or a null list, so this check also keeps data.list
        // from being read when it is null.
        if(position >= 0 && position < getItemCount()){
            return data.list.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if(data != null && data.list != null){
            return data.list.size();
        }
        return 0;
    }

    /**
     * The RecyclerView is not notified here. Rows on screen change only after the caller asks the
     * adapter to refresh.
     */
    public void setData(BottomSheetData data) {
        this.data = data;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setDialog(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    public void setItemClickListener(BottomSheet.OnListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Both item layouts must contain bottom_sheets_image and bottom_sheets_name, because
     * onBindViewHolder uses both views without a null check.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView nameView;

        public GridViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.bottom_sheets_image);
            nameView = (TextView)itemView.findViewById(R.id.bottom_sheets_name);
        }
    }
}
