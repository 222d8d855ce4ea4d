/*
 * Wraps one inflated item view for a model of type T: subclasses look up child views once through
 * findView and then fill them in bind.
 */
package com.sankuai.saas.store.biz.daxiang.ui.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;

public abstract class BaseHolder<T> {
    private View itemView;

    public BaseHolder(View view) {
        if (view == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }

        itemView = view;
    }

    public View getItemView() {
        return itemView;
    }

    public abstract void bind(T t);

    public final <V extends View> V findView(@IdRes int id) {
        // NO_ID returns null without searching the view tree.
        if (id == View.NO_ID) {
            return null;
        }

        return itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
