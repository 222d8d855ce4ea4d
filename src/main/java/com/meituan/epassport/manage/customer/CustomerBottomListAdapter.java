/*
 * Binds CustomerBottomInfo titles into rows and keeps one selected position, with -1 meaning none.
 * A tap stores the row's position, reports its item to the click listener, then rebinds every row
 * so only the stored row can show the selected color and check mark. clearSelection resets the
 * position and rebinds the same way.
 */
package com.meituan.epassport.manage.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerBottomInfo;

import java.util.List;

/**
 * 备注：底部dialog的adapter
 */
public class CustomerBottomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CustomerBottomInfo> infos;
    private int selectedPosition = -1;

    public interface ItemOnClickListener {
        void onItemClick(CustomerBottomInfo info);
    }

    private ItemOnClickListener itemClickListener;

    public CustomerBottomListAdapter(Context ctx, List<CustomerBottomInfo> list) {
        context = ctx;
        infos = list;

    }

    private void onItemClick(CustomerBottomViewHolder holder, View v) {
        // The listener runs before the rebind, so it receives the new item while the old highlight
        // is still on screen.
        selectedPosition = holder.getAdapterPosition();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(infos.get(selectedPosition));
        }
        // The full rebind right after this recomputes visibility for every row, so this row keeps
        // the mark only if its info isSelect is true.
        holder.selectView.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_bottom_dialog_item, parent, false);
        CustomerBottomViewHolder holder = new CustomerBottomViewHolder(view);
        // The holder is captured here and its adapter position is read at tap time, so recycling
        // and moves do not leave a stale index.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips binding when the list is null or shorter than the position, which leaves the
        // recycled row's previous content in place.
        if (infos == null || infos.size() <= position) return;
        CustomerBottomInfo info = infos.get(position);
        CustomerBottomViewHolder viewHolder = (CustomerBottomViewHolder) holder;
        viewHolder.titleView.setText(info.getTitle());
        // Both conditions must hold, so a row that is tapped but not marked selectable still draws
        // with the default color and a hidden mark.
        if (position == selectedPosition && info.isSelect()) {
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_1890FF));
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_D9000000));
            viewHolder.selectView.setVisibility(View.GONE);
        }
    }

    static class CustomerBottomViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView selectView;

        public CustomerBottomViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.customer_title_tv);
            selectView = itemView.findViewById(R.id.custom_select_iv);
        }
    }

    public void setItemClickListener(ItemOnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
