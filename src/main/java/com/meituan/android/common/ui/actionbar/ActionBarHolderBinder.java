/*
 * Builds ActionBarHolder instances by wrapping a support ActionBar in ActionBarHolderImpl and
 * passing the left-arrow drawable to setLogo before returning it.
 */
package com.meituan.android.common.ui.actionbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;

import com.meituan.android.common.ui.R;

/**
 * action bar holder binder类
 */
public class ActionBarHolderBinder {

    /**
     * Static factory only; no instances.
     */
    private ActionBarHolderBinder() {}

    /**
     * 创建ActionBarHolder
     *
     * @param actionBar actionBar
     * @param context context
     * @return ActionBarHolder
     */
    public static ActionBarHolder createHolder(@NonNull Context context, @NonNull ActionBar actionBar) {
        // Each call makes a fresh holder, which builds no views until one of its visibility
        // setters runs.
        ActionBarHolder holder = new ActionBarHolderImpl(context, actionBar);
        // 设置Logo图标
        holder.setLogo(context.getResources().getDrawable(R.drawable.commonui_action_bar_ic_arrow_left));
        return holder;
    }
}
