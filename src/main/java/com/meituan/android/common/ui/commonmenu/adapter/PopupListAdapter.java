/*
 * Supplies the rows of the popup menu's list: each row shows an item's title, an optional icon and
 * a divider, and its background depends on the menu type and the row's position. getView inflates
 * the row layout only for a new view and caches its children in a ViewHolder stored as the view's
 * tag. setItems swaps the list and asks the attached ListView to redraw, while the menu type given
 * to the constructor stays fixed for the adapter's life.
 */
package com.meituan.android.common.ui.commonmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.commonmenu.model.PopupMenuData;
import com.meituan.android.common.ui.commonmenu.view.MtPopupMenuView;

import java.util.List;

public class PopupListAdapter extends BaseAdapter {
    private Context context;
    private List<PopupMenuData.PopupMenuListItemModel> items;
    /**
     * Compared against the MtPopupMenuView TYPE_ constants to choose divider margins and row
     * backgrounds.
     */
    private int menuType;

    public PopupListAdapter(Context context, List<PopupMenuData.PopupMenuListItemModel> items, int menuType) {
        this.context = context;
        this.items = items;
        this.menuType = menuType;
    }

    public void setItems(List<PopupMenuData.PopupMenuListItemModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position past the end instead of throwing; getView
        // then hides the row's contents.
        return items == null ? null : position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; MtPopupMenuView resolves clicks by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its ViewHolder tag, so inflation and lookups
        // happen only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.commonui_popup_menu_list_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        PopupMenuData.PopupMenuListItemModel item = (PopupMenuData.PopupMenuListItemModel) getItem(position);
        // With no item, the title, icon and divider are all hidden, but the row itself stays in
        // the list.
        if (item == null) {
            holder.name.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);

            holder.name.setText(item.title);
            // A row with no drawable hides the icon and shows the title alone.
            if (item.drawable == null) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(item.drawable);
            }
            // Type 1 draws the divider edge to edge; every other type insets it by the
            // divider-margin dimension on both left and right.
            if (menuType == 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                holder.divider.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
                int commonui_popup_menu_listview_divider_margin = context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_listview_divider_margin);
                layoutParams.setMargins(commonui_popup_menu_listview_divider_margin, 0, commonui_popup_menu_listview_divider_margin, 0);
                holder.divider.setLayoutParams(layoutParams);
            }

            // The last row has no divider below it; with 3 items, only positions 0 and 1 show one.
            if (items != null && position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Type 1 gives the first, middle and last rows distinct backgrounds, with a separate
            // one for a single row; with 3 items, position 0 gets selector1, 1 gets selector2 and
            // 2 gets the plain selector.
            if (menuType == MtPopupMenuView.TYPE_1) {
                if (items != null) {
                    if (position == 0) {
                        if (items.size() == (position + 1)) { // only one item
                            holder.itemLayout.setBackgroundResource(R.drawable.commonui_popup_menu_view_bg_selector3);
                        } else {
                            holder.itemLayout.setBackgroundResource(R.drawable.commonui_popup_menu_view_bg_selector1);
                        }
                    } else if (position == items.size() - 1) { // last item
                        holder.itemLayout.setBackgroundResource(R.drawable.commonui_popup_menu_view_bg_selector);
                    } else { // middle item
                        holder.itemLayout.setBackgroundResource(R.drawable.commonui_popup_menu_view_bg_selector2);
                    }
                }
            } else if (menuType == MtPopupMenuView.TYPE_2) {
                // Type 2 gives the last row the plain selector and every other row selector2.
                if (items != null) {
                    if (position == items.size() - 1) { // last item
                        holder.itemLayout.setBackgroundResource(R.drawable.commonui_popup_menu_view_bg_selector);
                    } else {
                        holder.itemLayout.setBackgroundResource(R.drawable.commonui_popup_menu_view_bg_selector2);
                    }
                }
            } else if (menuType == MtPopupMenuView.TYPE_3) {
                // Type 3 uses selector2 for every row, whatever its position.
                holder.itemLayout.setBackgroundResource(R.drawable.commonui_popup_menu_view_bg_selector2);
            }
        }
        return convertView;
    }

    /**
     * Holds a row's four child views so they are looked up once per inflated row.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView name;
        private View divider;
        private LinearLayout itemLayout;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.popup_menu_list_img);
            name = (TextView) convertView.findViewById(R.id.popup_menu_list_name);
            divider = convertView.findViewById(R.id.popup_menu_list_divider);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.popup_menu_list_item_layout);
        }

    }


}
