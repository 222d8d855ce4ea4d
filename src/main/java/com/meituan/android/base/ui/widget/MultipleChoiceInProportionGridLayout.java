/*
 * Turns the proportional grid into a multi-select grid: each click flips the checked state stored
 * for that item index, and updateItemChecked then applies the new state.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;

public class MultipleChoiceInProportionGridLayout extends InProportionGridLayout {

    /**
     * Indices never clicked read as false, so the first click checks an item.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public MultipleChoiceInProportionGridLayout(final Context context) {
        super(context);
    }

    public MultipleChoiceInProportionGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onItemClick(final int index) {
        // Negative indices are ignored and leave the stored state unchanged.
        if (index < 0) {
            return;
        }

        boolean newValue = !checkedItems.get(index);
        setItemChecked(index, newValue);
    }

    private void setItemChecked(int index, boolean value) {
        checkedItems.put(index, value);
        updateItemChecked(index, value);
    }
}
