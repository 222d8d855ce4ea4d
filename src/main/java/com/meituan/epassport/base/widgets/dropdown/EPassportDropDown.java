/*
 * Text view that owns a transparent full-size PopupWindow holding a DropDownListView and shows it
 * below an anchor. setData builds an adapter that lists the items and forwards row clicks to the
 * item click listener. Showing and dismissing only act when the context is a FragmentActivity that
 * is not finishing, and the view's selected state follows the popup. After any dismissal, clicks
 * on the view are blocked for 200 ms, then clickability returns to the cancelable setting.
 */
package com.meituan.epassport.base.widgets.dropdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.R;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class EPassportDropDown<T extends DropModelInterface> extends TextView {
    protected List<T> data;

    /**
     * Controls dismissal by touching the popup background, outside-touch dismissal, and whether
     * the view is clickable.
     */
    protected boolean cancelable = true;
    protected Context context;
    protected PopupWindow popupWindow;
    protected OnDropDownItemClickListener itemClickListener;
    private DropDownListView listView;
    protected OnDropDownDismissListener dismissListener;

    public EPassportDropDown(Context context) {
        this(context, null);
    }

    public EPassportDropDown(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPassportDropDown(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        LinearLayout view = (LinearLayout) (LayoutInflater.from(getContext()).inflate(R.layout.epassport_pop_up_window, null));
        view.setPadding(0, 0, 0, 0);
        listView = view.findViewById(R.id.drop_down_list_view);
        // MATCH_PARENT makes the popup cover the screen; positionPopup narrows its height on
        // Android N and later.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.epassport_color_transparent)));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        // Receives touches that the list rows do not consume; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(this::onTouch);
        popupWindow.setOnDismissListener(this::onPopupDismissed);
    }

    private boolean onTouch(View v, MotionEvent event) {
        if (cancelable) {
            dismissPopup();
        }
        return false;
    }

    private void onPopupDismissed() {
        // Runs after the popup is already gone, so this only clears the selected state.
        dismissPopup();
        setClickable(false);
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
        // Keeps a tap arriving within 200 ms of dismissal from being handled as a click on this
        // view.
        new Handler(Looper.getMainLooper()).postDelayed(this::enableClick, 200);
    }

    private void enableClick() {
        setClickable(cancelable);
    }

    private void positionPopup(View anchor) {
        if (anchor == null) {
            return;
        }
        // An anchor without a window token is not attached, so nothing is shown.
        if (anchor.getWindowToken() == null) {
            return;
        }

        // 7.0及以上按锚点下方的可见区域计算弹窗高度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(anchor, 0, 1);
        } else {
            // Requires the context to be an Activity to read the visible display frame.
            Rect frame = new Rect();
            Window window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(frame);

            int[] location = new int[2];
            anchor.getLocationInWindow(location);

            // The popup's top sits one pixel below the anchor's bottom edge.
            int y = location[1] + anchor.getHeight() + 1;

            // Fills the visible area down to the frame bottom: frame bottom 1800, anchor top 400
            // and height 100 give y 501 and height 1299. A zero or negative result falls back to
            // WRAP_CONTENT.
            int height = frame.bottom - y;
            if (height <= 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            popupWindow.setHeight(height);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y);
        }
    }


    public void updateAdapter() {
        // A new adapter is created on every call, replacing the list's previous one.
        EPassportDropDownAdapter adapter = new EPassportDropDownAdapter(context, this);
        listView.setAdapter(adapter);
        adapter.setItems(data);
    }

    public void dismissPopup() {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        setSelected(false);
        if (popupWindow != null && popupWindow.isShowing() && !((FragmentActivity) context).isFinishing()) {
            popupWindow.dismiss();
        }
    }

    public void showPopup(View anchor) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        if (anchor == null) {
            return;
        }
        // The view is marked selected even when the popup is already showing or the activity is
        // finishing.
        setSelected(true);
        if (popupWindow != null && !popupWindow.isShowing() && !((FragmentActivity) context).isFinishing()) {
            // Posting delays positioning until the view's queue runs, when the anchor's location
            // can be read.
            post(() -> positionPopup(anchor));
        }
    }

    public boolean hasData() {
        // The instanceof check is false for null as well.
        if (!(data instanceof List)) {
            return false;
        }
        return data != null && !data.isEmpty();
    }

    public void showDropDown() {
        showPopup(this);
    }

    protected void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        popupWindow.setOutsideTouchable(cancelable);
        setClickable(cancelable);
    }

    public void setData(List<T> data) {
        this.data = data;
        // A null or empty list keeps the previous adapter, so the popup still lists the earlier
        // items.
        if (data == null) {
            return;
        }
        if (hasData()) {
            updateAdapter();
        }
    }

    public OnDropDownItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(OnDropDownItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnDropDownItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface OnDropDownDismissListener {
        void dismiss();
    }

}
