/*
 * Bottom-anchored dialog that lists CustomerBottomInfo rows and passes a tapped row to an
 * OnActionClickListener. The list must be set before the first show, because onCreate builds the
 * adapter from the list held at that moment. A tap travels from the adapter's listener to
 * onItemClick, which drops null rows and forwards the rest. The window spans the screen width, and
 * its height is capped at 60% of the screen.
 */
package com.meituan.epassport.manage.customer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerBottomInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 备注：自定义dialog
 */
public class CustomerBottomDialog extends Dialog {
    private RecyclerView recyclerView;
    /**
     * Handed to the adapter once in initRecyclerView; replacing it after onCreate does not change
     * the rows shown.
     */
    private List<CustomerBottomInfo> infos;
    private CustomerBottomListAdapter adapter;

    public interface OnActionClickListener {
        void onActionClick(CustomerBottomInfo info);
    }

    private OnActionClickListener actionClickListener;

    public CustomerBottomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomerBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomerBottomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.custom_recyclerView);
        adapter = new CustomerBottomListAdapter(getContext(), infos);
        adapter.setItemClickListener(new CustomerBottomListAdapter.ItemOnClickListener() {
            @Override
            public void onItemClick(CustomerBottomInfo info) {
                CustomerBottomDialog.this.onItemClick(info);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void onItemClick(CustomerBottomInfo info) {
        if (info == null) return;
        if (actionClickListener != null) {
            actionClickListener.onActionClick(info);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = displayMetrics.widthPixels;

        // Example: with heightPixels 2000 the cap is 1200, so a decor view 1500 high is set to
        // 1200, while one 900 high keeps its own height.
        int decorViewHeight = window.getDecorView().getHeight();
        int height = (int) (displayMetrics.heightPixels * 0.6);
        if (decorViewHeight >= height) {
            params.height = (int) (displayMetrics.heightPixels * 0.6);
        }
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * These guards let callers show or dismiss repeatedly without checking the dialog's state
     * first.
     */
    public void dismissIfShowing() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public void showIfNotShowing() {
        if (!this.isShowing()) {
            this.show();
        }
    }

    public void setInfos(ArrayList<CustomerBottomInfo> infos) {
        this.infos = infos;
    }

    public void setInfosFromMap(Map<String, String> map) {
        List<CustomerBottomInfo> list = new ArrayList<>();
        Set<Map.Entry<String, String>> set = map.entrySet();
        // Every row is marked selectable, because the adapter highlights a tapped row only when
        // its isSelect is true. Rows follow the map's iteration order.
        for (Map.Entry<String, String> i : set) {
            CustomerBottomInfo info = new CustomerBottomInfo();
            info.setId(i.getKey());
            info.setTitle(i.getValue());
            info.setSelect(true);
            list.add(info);
        }
        // The cast holds because list is created as an ArrayList.
        setInfos((ArrayList<CustomerBottomInfo>) list);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        actionClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the root layout parameters from the file are not
        // applied. initWindow then sets the size after the content is in place.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_bottom_dialog, null);
        setContentView(view);
        initRecyclerView(view);
        initWindow();
    }
}
