/*
 * Bottom sheet listing options supplied by the parent fragment, which is expected to implement
 * Callback. getData gives key and value pairs, and each becomes a row that shows the value's name
 * and is tagged with its key. A tap starts closing the sheet, then hands the row to the parent's
 * item listener. With no parent callback, or fewer than two entries, no rows or extra listeners
 * are set up.
 */
package com.meituan.passport.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.passport.R;
import com.meituan.passport.pojo.KeyValue;

import java.util.List;

public class BottomListDialogFragment extends BottomDialogFragment implements View.OnClickListener {
    /**
     * Fetched in onCreate from the context, before onViewCreated builds rows with it.
     */
    private LayoutInflater inflater;

    public View createItemView(String key, String name, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(R.layout.passport_oauth_more_item, parent, false);
        view.setText(name);
        view.setOnClickListener(this);
        // onClick forwards only views whose tag is a String, so this key is what lets a row tap
        // reach the callback.
        view.setTag(key);
        return view;
    }

    public View createDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#C74D4D4D"));
        return view;
    }

    public interface Callback {

        List<KeyValue> getData();

        View.OnClickListener getItemClickListener();
    }

    @Override
    public void onClick(View view) {
        // Closing starts before the tag check, so every view routed here closes the sheet.
        this.dismissWithAnimation();
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof String)) {
            return;
        }
        Callback callback = getCallback();
        if (callback != null) {
            View.OnClickListener listener = callback.getItemClickListener();
            if (listener != null) {
                listener.onClick(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout container = view.findViewById(R.id.passport_more_other);
        //其他登陆方式布局事件处理
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        List<KeyValue> data = callback.getData();
        if (data == null || data.size() == 0) {
            return;
        }
        int index = 0;
        int lastIndex = data.size() - 1;
        if (lastIndex == 0) {
            //只有一项，不需要弹窗
            return;
        }
        for (KeyValue kv : data) {
            View itemView = createItemView(kv.key, kv.value.getName(), container);
            // The first row gets the start background. Each later row is preceded by a 1-pixel
            // divider, and the last row also gets the end background; e.g. three items give row,
            // divider, row, divider, row.
            if (index == 0) {
                itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_start_bg_selector));
            } else {
                if (index == lastIndex) {
                    itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_end_bg_selector));
                }
                container.addView(createDivider(), createDividerLayoutParams());
            }
            index++;
            container.addView(itemView);
        }
        // This replaces the scrim listener set by BottomDialogFragment, so onBackgroundClick is
        // not called here; the scrim and cancel views still close the sheet through onClick.
        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this);
        view.findViewById(R.id.passport_more_other_cancel).setOnClickListener(this);
    }

    public LinearLayout.LayoutParams createDividerLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * Returns the parent fragment cast to whatever type the caller expects, or null when there is
     * no parent.
     */
    public <T> T getCallback() {
        try {
            //noinspection unchecked
            return (T) getParentFragment();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.passport_fragment_dialog_other_more, container, false);
    }
}
