/*
 * Shows a menu of text rows at the bottom of the screen: an optional header, one row per non-empty
 * item text, and a cancel row. Callers set the rows with setItems and add a listener, then call
 * show. The first show runs onCreate, which builds the rows, and each show then applies the
 * per-item visibility flags. Tapping an item reports its index in the setItems list and dismisses
 * the dialog; tapping cancel or outside only dismisses it.
 */
package com.sankuai.xm.imui.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.imui.R;

import java.util.ArrayList;

/**
 * 从下至上的对话框
 */
public class DownToUpSlideDialog extends Dialog {
    /**
     * Filled by onCreate, so it is null until the dialog is first shown.
     */
    protected LinearLayout container = null;
    private LineItem headerItem = new LineItem();
    private ArrayList<LineItem> items = new ArrayList<>();
    private LineItem cancelItem = new LineItem();
    private boolean showCancel = true;
    private boolean headerEnabled = false;
    private Activity activity;

    /**
     * One flag per item, all set true by setItems; show maps each flag onto the row of a non-empty
     * item.
     */
    private boolean[] visibleFlags;
    private OnMenuDialogItemClickListener listener;

    /**
     * 点击回调监听器
     */
    public interface OnMenuDialogItemClickListener {
        void onItemClick(int index);
    }

    /**
     * 按钮内容
     */
    public static class LineItem {
        public CharSequence text;
        public int style;
        public int topMargin;
        public int bottomMargin;
    }

    public DownToUpSlideDialog(Activity context) {
        super(context, R.style.xm_sdk_imui_dialog_DownToUpSlideDialog);
        activity = context;
        DialogUtils.bindActivity(this, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_sdk_imui_dialog_activity_profile_show_tips);
        container = (LinearLayout) this.findViewById(R.id.show_tips);
        int index = 0;
        if (headerEnabled) {
            // The header row is tagged -100 but is not clickable, so that index never reaches the
            // listener.
            container.addView(createItemView(-100, headerItem, false));
        }
        for (LineItem item : items) {
            // Empty texts get no row, yet index still advances, so each row's tag is the item's
            // position in items; for example, items A, empty and B tag their rows 0 and 2.
            if (!TextUtils.isEmpty(item.text)) {
                container.addView(createItemView(index, item, true));
            }
            index++;
        }
        if (showCancel) {
            // Text and style come from cancelItem, which setItems fills with the cancel string and
            // cancel style.
            TextView cancel = new TextView(new ContextThemeWrapper(getContext(),
                    cancelItem.style));
            cancel.setText(cancelItem.text);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismiss(DownToUpSlideDialog.this);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_company_item_height));
            lp.bottomMargin = cancelItem.bottomMargin;
            lp.topMargin = 0;
            container.addView(cancel, lp);
        }

        // Stretches the window to the full width and anchors it at the bottom.
        Window window = getWindow();
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Wraps the styled text in a vertical layout followed by a 2-pixel divider; the tag holds the
     * index that itemClickListener reports.
     */
    protected View createItemView(int index, LineItem item, boolean clickable) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(new ContextThemeWrapper(getContext(), item.style));
        tv.setTag(index);
        tv.setText(item.text);
        if (clickable)
            tv.setOnClickListener(itemClickListener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_company_item_height));
        tv.setPadding(0, getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_slide_dialog_default_spacing_height), 0, getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_slide_dialog_default_spacing_height));
        ll.addView(tv, lp);
        View line = new View(getContext());
        line.setBackgroundColor(0xffeeeeee);
        ll.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        return ll;
    }

    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // For clickable rows, the tag set in createItemView is always a boxed int index.
                listener.onItemClick((Integer) v.getTag());
            }
            DialogUtils.dismiss(DownToUpSlideDialog.this);
        }
    };

    protected int getHeaderCount() {
        return headerEnabled ? 1 : 0;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    @Override
    public void show() {
        // Nothing is shown once the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            super.show();
            // 调用此函数前可能需要调用setItems和其他配置
            int headerCount = getHeaderCount();
            // Rows start after the header. With a header and items A, empty and B, i=0 sets child
            // 1 and i=2 sets child 2, so the empty item does not shift later flags.
            int row = headerCount;
            for (int i = 0; i < items.size(); i++) {
                // Items with empty text have no row.
                if (TextUtils.isEmpty(items.get(i).text)) {
                    continue;
                }
                container.getChildAt(row++).setVisibility(visibleFlags[i] ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Replaces the items with default-styled rows and also resets the visibility flags and the
     * cancel row. It returns the same list, so callers can adjust items before the first show;
     * rows are built only once, in onCreate.
     */
    public ArrayList<LineItem> setItems(CharSequence... arr) {
        int index = 0;
        items.clear();
        for (CharSequence cs : arr) {
            LineItem item = new LineItem();
            item.text = cs;
            item.bottomMargin = 0;
            item.topMargin = index == 0 ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_slide_dialog_default_spacing_height);
            item.style = R.style.xm_sdk_imui_dialog_MMLineButton;
            items.add(item);
            index++;
        }
        visibleFlags = new boolean[index];
        for (int i = 0; i < visibleFlags.length; i++) {
            visibleFlags[i] = true;
        }
        cancelItem.text = getContext().getString(R.string.xm_sdk_btn_cancel);
        cancelItem.bottomMargin = 0;
        cancelItem.topMargin = 0;
        cancelItem.style = R.style.xm_sdk_imui_dialog_MMLineButtonCancel;
        return items;
    }

    public void setOnMenuItemClickListener(OnMenuDialogItemClickListener listener) {
        this.listener = listener;
    }
}
