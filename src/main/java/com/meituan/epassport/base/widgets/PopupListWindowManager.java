/*
 * Wraps a ListPopupWindow that shows PopupListAdapter rows under an anchor view and reports events
 * to a PopWindowListener. The listener must be set before showWindow, which builds a new adapter
 * and popup; showPopup or show then displays it. A row click clears every selection, marks the
 * clicked row only when selectOnClick was true, tells the listener, and dismisses the popup, which
 * in turn fires onDismiss.
 */
package com.meituan.epassport.base.widgets;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.utils.AccountUtils;

import java.util.List;

/**
 * 基础选择器
 */
public class PopupListWindowManager<T> {
    private ListPopupWindow popupWindow;
    private PopupListAdapter adapter;
    private PopWindowListener listener;
    /**
     * Recorded by showPopup; decides whether a clicked row stays marked selected after the click.
     */
    private boolean selectOnClick = false;

    private FragmentActivity activity;

    public PopupListWindowManager(FragmentActivity activity) {
        this.activity = activity;
    }

    private void onDismissed() {
        listener.onDismiss();
    }

    /**
     * The listener receives onItemSelected before the popup is dismissed, so onDismiss always
     * follows it for a click.
     */
    private void onItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        for (PopupListAdapter.ItemModel item : (List<PopupListAdapter.ItemModel>) adapter.getItems()) {
            item.setSelected(false);
        }
        PopupListAdapter.ItemModel clickedItem = (PopupListAdapter.ItemModel) adapter.getItem(i);
        // With show(), selectOnClick is false, so no row is left selected after a click.
        clickedItem.setSelected(selectOnClick);

        listener.onItemSelected(clickedItem);

        adapter.notifyDataSetChanged();
        popupWindow.dismiss();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Throws when no listener is set. Each call replaces the adapter and popup, so callbacks then
     * refer to the new data list.
     */
    public <T> void showWindow(View anchorView, List<PopupListAdapter.ItemModel<T>> data, @LayoutRes int layoutId, int leftPadding, int verticalOffset) {
        if (listener == null) {
            throw new RuntimeException("you should initialize PopWindowListener first!");
        }
        // A layoutId of 0 selects the adapter's default row layout.
        if (layoutId == 0) {
            adapter = new PopupListAdapter<T>(activity, data);
        } else {
            adapter = new PopupListAdapter<T>(activity, data, layoutId);
        }
        popupWindow = new ListPopupWindow(activity);
        popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(true);
        adapter.setLeftPadding(leftPadding);
        popupWindow.setVerticalOffset(verticalOffset);
        // A colour of 0 makes the popup background fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this::onDismissed);
        popupWindow.setOnItemClickListener(this::onItemClicked);
    }

    public void showPopup(boolean selectOnClick) {
        // Does nothing before showWindow has built a popup or while it is already showing.
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }
        // When the soft keyboard is open, this call only hides it and returns; the popup appears
        // on a later call.
        if (AccountUtils.isKeyboardShowing(activity)) {
            AccountUtils.hideKeyboard(popupWindow.getAnchorView());
            return;
        }
        popupWindow.show();
        listener.onShow();
        this.selectOnClick = selectOnClick;
    }

    /**
     * Needs showWindow to have created the adapter first.
     */
    public String getSelectedText() {
        return adapter.getSelectedText();
    }


    public <T> void showAt(View anchorBtn, List<PopupListAdapter.ItemModel<T>> data) {
        showAtWithLayout(anchorBtn, data, 0);
    }

    public <T> void showAtWithLayout(View anchorBtn, List<PopupListAdapter.ItemModel<T>> data, @LayoutRes int layoutId) {
        showWindow(anchorBtn, data, layoutId, 0, 0);
    }

    public interface PopWindowListener<T> {
        void onShow();

        void onItemSelected(PopupListAdapter.ItemModel<T> itemModel);

        void onDismiss();
    }

    public void setListener(PopWindowListener listener) {
        this.listener = listener;
    }

    public void show() {
        showPopup(false);
    }

    /**
     * Like getSelectedText, needs the adapter created by showWindow; a null list is ignored by the
     * adapter.
     */
    public void setItems(List<PopupListAdapter.ItemModel> items) {
        adapter.setItems(items);
    }
}
