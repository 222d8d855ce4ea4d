/*
 * Text field with a drop-down list of suggestions anchored to it and opened from its right-hand
 * icon. Construction builds a PopupListWindowManager from the host FragmentActivity, binds it to
 * this view with the item list and hooks the icon click; setItems later pushes string items into
 * the manager. Choosing an item writes its label into the field and then notifies each registered
 * ItemClickListener. The popup's show and dismiss callbacks swap the arrow icon up and down, and
 * subclasses adjust behavior through the protected hooks.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.base.widgets.PopupListAdapter;
import com.meituan.epassport.base.widgets.PopupListWindowManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PopWindowInputText extends InputClearText {
    protected PopupListWindowManager popupManager;
    protected List<PopupListAdapter.ItemModel> items;
    protected List<ItemClickListener> itemClickListeners = new LinkedList<>();

    public PopWindowInputText(Context context) {
        super(context);
        initPopup();
    }

    public PopWindowInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPopup();
    }

    public PopWindowInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPopup();
    }

    private void onRightClick(View v) {
        // The hook runs before the visibility, focus and item checks, so it fires on every icon
        // click even when no popup follows.
        onPopupOpened();
        showPopupOnFocus();
    }

    /**
     * 点击右侧图标、显示窗体前的回调，子类可覆盖
     */
    protected void onPopupOpened() {
    }

    protected void showPopup() {
        // The list is shown only while the right icon is visible and at least one item exists;
        // unlike showPopupOnFocus, focus is not required.
        if (isRightCompoundDrawableVisible() && !isItemsEmpty()) {
            popupManager.show();
        }
    }

    protected void showPopupOnFocus() {
        if (isRightCompoundDrawableVisible() && hasFocus() && !isItemsEmpty()) {
            popupManager.show();
        }
    }

    public void setItems(List<String> items) {
        // Null or empty input is ignored, so an earlier list stays in place rather than being
        // cleared.
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items = PopupListAdapter.buildItemModels(items, false);
        // popupManager is null when no FragmentActivity was found; the list is then only kept
        // locally.
        if (popupManager != null) {
            popupManager.setItems(this.items);
        }
    }

    /**
     * 初始化 popup 操作
     */
    protected void initPopup() {
        FragmentActivity act = ViewUtils.getFragmentActivity(this);
        // Without a FragmentActivity host, the manager, the item list and the icon listener are
        // all left unset, so the icon does nothing.
        if (act == null) {
            return;
        }

        popupManager = new PopupListWindowManager<>(act);
        popupManager.setListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onItemSelected(PopupListAdapter.ItemModel itemModel) {
                if (itemModel == null) {
                    return;
                }
                setText(itemModel.getLabel());
                if (itemClickListeners.isEmpty()) {
                    return;
                }

                // Listeners run in the order they were added, each receiving the label that was
                // just set as text.
                for (ItemClickListener listener : itemClickListeners) {
                    listener.onItemClick(itemModel.getLabel());
                }
            }

            @Override
            public void onShow() {
                setToggleDrawable(getResources().getDrawable(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onDismiss() {
                setToggleDrawable(getResources().getDrawable(R.drawable.epassport_ic_arrow_down));
            }
        });
        // Gives bindPopup a non-null list, since setItems cannot have run yet while the
        // constructor is still executing.
        if (items == null) {
            items = new ArrayList<>();
        }
        bindPopup();
        setupRightClick();
    }

    public void clearItemClickListeners() {
        itemClickListeners.clear();
    }

    public void removeItemClickListener(ItemClickListener listener) {
        itemClickListeners.remove(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    protected void bindPopup() {
        popupManager.showAt(this, items);
    }

    protected void setupRightClick() {
        setOnRightCompoundDrawableListen(this::onRightClick);
    }

    protected boolean isItemsEmpty() {
        return items == null || items.isEmpty();
    }

    public interface ItemClickListener {
        void onItemClick(String item);
    }
}
