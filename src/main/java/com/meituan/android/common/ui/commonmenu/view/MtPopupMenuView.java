/*
 * Builds the popup menu's content: a header with a title and a close button, a list of items, a
 * special item row, and an arrow above or below. The constructor inflates the layout and wires the
 * close and special-item clicks. updateMenu then chooses which sections show and the list's width
 * and height for a menu type, installs a new PopupListAdapter and wires list clicks. Each click
 * goes first to the PopupViewClickListener and then to the PullDownMenuDismissListener, each only
 * if set, and setArrowMargin positions the arrow once the caller knows the anchor and popup
 * widths.
 */
package com.meituan.android.common.ui.commonmenu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.commonmenu.adapter.PopupListAdapter;
import com.meituan.android.common.ui.commonmenu.listener.PullDownMenuDismissListener;
import com.meituan.android.common.ui.commonmenu.model.PopupMenuData;

import java.util.List;

public class MtPopupMenuView extends LinearLayout {
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    /**
     * Item counts above which the list gets a fixed maximum height for types 1, 2 and 3 instead of
     * wrapping its content.
     */
    private static final int MAX_ITEMS_TYPE1 = 5;
    private static final int MAX_ITEMS_TYPE2 = 4;
    private static final int MAX_ITEMS_TYPE3 = 4;
    /**
     * Given at construction and may be null; every click handler checks it before use.
     */
    private PopupViewClickListener clickListener;
    /**
     * Read at click time, so it can be set before or after updateMenu.
     */
    private PullDownMenuDismissListener dismissListener;
    private Context context;
    private View anchorView;
    private LinearLayout totalLayout;

    private ImageView topArrow;
    private ImageView bottomArrow;
    private RelativeLayout topLayout;
    private TextView titleView;
    private View closeButton;
    private ListView listView;
    private LinearLayout specialLayout;
    private TextView specialItemView;


    private boolean showArrow;

    public MtPopupMenuView(Context context, View anchorView, PopupViewClickListener clickListener) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.clickListener = clickListener;
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.commonui_popup_menu_layout, this);
        totalLayout = (LinearLayout) findViewById(R.id.popup_menu_total_layout);
        topArrow = (ImageView) findViewById(R.id.popup_menu_top_arrow);
        bottomArrow = (ImageView) findViewById(R.id.popup_menu_bottom_arrow);
        topLayout = (RelativeLayout) findViewById(R.id.popup_menu_top_layout);
        specialLayout = (LinearLayout) findViewById(R.id.popup_menu_special_layout);
        closeButton = findViewById(R.id.popup_menu_top_close);
        // Notifies the click listener first and then the dismiss listener.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.popup_menu_top_title);

        listView = (ListView) findViewById(R.id.popup_menu_detail_list);

        specialItemView = (TextView) findViewById(R.id.popup_menu_special_item);
        specialItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSpecialItemClick();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
            }
        });
    }

    /**
     * menuData.list must be non-null for types 1 to 3, since its size is read. Any other type
     * leaves section visibility and sizes as they were and only replaces the adapter and arrows.
     */
    public void updateMenu(final PopupMenuData menuData, int menuType, boolean showArrow, boolean positionTop) {
        this.showArrow = showArrow;

        switch (menuType) {
            // Type 1 shows only the list, without the header or the special item.
            case TYPE_1:
                topLayout.setVisibility(GONE);
                listView.setVisibility(VISIBLE);
                specialLayout.setVisibility(GONE);


                List<PopupMenuData.PopupMenuListItemModel> list1 = menuData.list;
                ViewGroup.LayoutParams params1 = listView.getLayoutParams();
                // More than five items pins the list to max_height1 so it scrolls, while five or
                // fewer wrap their content; six items get the fixed height.
                if (list1.size() > MAX_ITEMS_TYPE1) {
                    int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_listview_max_height1);
                    params1.height = maxHeight;
                } else {
                    params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // The cast requires totalLayout to sit inside a LinearLayout; the width is written
                // into its existing params.
                int width1 = context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type1);
                ((LayoutParams) totalLayout.getLayoutParams()).width = width1;

                break;
            // Type 2 shows the header title but hides its close button.
            case TYPE_2:
                topLayout.setVisibility(VISIBLE);
                closeButton.setVisibility(GONE);
                listView.setVisibility(VISIBLE);
                specialLayout.setVisibility(GONE);
                titleView.setText(menuData.topTitle);

                List<PopupMenuData.PopupMenuListItemModel> list2 = menuData.list;
                ViewGroup.LayoutParams params2 = listView.getLayoutParams();
                if (list2.size() > MAX_ITEMS_TYPE2) {
                    int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_listview_max_height2);
                    params2.height = maxHeight;
                } else {
                    params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                int width2 = context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type2);
                ((LayoutParams) totalLayout.getLayoutParams()).width = width2;
                break;
            // Type 3 shows the header, close button and special item, and its width reuses the
            // type 2 dimension.
            case TYPE_3:
                topLayout.setVisibility(VISIBLE);
                closeButton.setVisibility(VISIBLE);
                listView.setVisibility(VISIBLE);
                specialLayout.setVisibility(VISIBLE);

                titleView.setText(menuData.topTitle);
                specialItemView.setText(menuData.specialItem);

                List<PopupMenuData.PopupMenuListItemModel> list3 = menuData.list;
                ViewGroup.LayoutParams params3 = listView.getLayoutParams();
                if (list3.size() > MAX_ITEMS_TYPE3) {
                    int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_listview_max_height3);
                    params3.height = maxHeight;
                } else {
                    params3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                int width3 = context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type2);
                ((LayoutParams) totalLayout.getLayoutParams()).width = width3;
                break;
            default:
                break;
        }

        // Each call creates a fresh adapter carrying the menu type, so rows get matching
        // backgrounds and dividers.
        final PopupListAdapter adapter = new PopupListAdapter(context, menuData.list, menuType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    // The item comes from the menuData captured by this call; a later updateMenu
                    // replaces this listener with one bound to its own data.
                    clickListener.onItemClick2(menuData.list.get(position), position);
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
            }
        });


        // When showArrow is true, exactly one arrow shows, chosen by positionTop; otherwise both
        // are hidden.
        if (showArrow) {
            if (positionTop) {
                topArrow.setVisibility(View.VISIBLE);
                bottomArrow.setVisibility(View.GONE);
            } else {
                topArrow.setVisibility(View.GONE);
                bottomArrow.setVisibility(View.VISIBLE);
            }
        } else {
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);
        }
    }

    /**
     * The left margin is the anchor width minus the popup width minus the arrow-width dimension;
     * anchor 300, popup 100 and arrow 20 give 180. Fresh WRAP_CONTENT params replace the chosen
     * arrow's own, and only the arrow picked by positionTop changes.
     */
    public void setArrowMargin(int anchorWidth, int popupViewWidth, boolean positionTop) {
        int margin = anchorWidth - popupViewWidth - context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_view_arrow_width);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, 0, 0);
        if (positionTop) {
            topArrow.setLayoutParams(params);
        } else {
            bottomArrow.setLayoutParams(params);
        }
    }

    /**
     * Replaces any earlier dismiss listener; passing null stops dismiss callbacks.
     */
    public void setPullDownDismissListener(PullDownMenuDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * onItemClick2 receives the clicked item's model together with its list position.
     */
    public interface PopupViewClickListener {
        void onCloseClick();

        void onItemClick2(PopupMenuData.PopupMenuListItemModel item, int position);

        void onSpecialItemClick();
    }
}
