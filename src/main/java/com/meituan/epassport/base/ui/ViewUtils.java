/*
 * Static helpers that wrap strings as dropdown models and build a styled EPassportDropDown that
 * opens on click and forwards picked items to a caller's listener.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.widgets.dropdown.BaseDropModel;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {


    public static List createDropModels(List<String> datas) {
        // Returns null, not an empty list, for null or empty input, so callers must check the
        // result before use.
        if (datas == null || datas.size() == 0) {
            return null;
        }
        List models = new ArrayList<>();
        for (String value : datas) {
            models.add(new BaseDropModel(value));
        }
        return models;
    }

    public static EPassportDropDown createDropDown(Context context, List datas, String defaultValue, OnDropDownItemClickListener listener) {
        final EPassportDropDown dropDown = new EPassportDropDown<>(context);
        dropDown.setData(datas);
        // The text is set only for a non-empty default; otherwise the dropdown keeps its own
        // initial text.
        if (!TextUtils.isEmpty(defaultValue)) {
            dropDown.setText(defaultValue);
        }
        dropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int iconWidth = DensityUtil.dp2px(context, 12);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dropDown.setLayoutParams(layoutParams);
        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.epassport_dropdown_arrow);
        if (drawable != null) {
            // Bounds are set by hand because setCompoundDrawables draws with the drawable's
            // current bounds; here that is a 12dp square, e.g. 36px at density 3.
            drawable.setBounds(0, 0, iconWidth, iconWidth);
            dropDown.setCompoundDrawables(null, null, drawable, null);
        }
        int padding = DensityUtil.dp2px(context, 5);
        dropDown.setPadding(padding, padding, padding, padding);
        // A click on a selected dropdown only clears the selection; a click on an unselected one
        // opens the list.
        dropDown.setOnClickListener(v -> toggleDropDown(dropDown, v));
        dropDown.setOnItemClickListener(item -> dispatchItemClick(listener, item));
        return dropDown;
    }

    private static void toggleDropDown(EPassportDropDown dropDown, View v) {
        if (v.isSelected()) {
            v.setSelected(false);
        } else {
            dropDown.showDropDown();
        }
    }

    private static void dispatchItemClick(OnDropDownItemClickListener listener, Object item) {
        // The listener is called without a null check, so createDropDown needs a non-null listener
        // once items can be clicked.
        listener.onItemClick(item);
    }

    public interface OnDropDownItemClickListener {

        void onItemClick(Object data);
    }
}
