/*
 * Username field variant that overrides the popup hooks it inherits through UserNameInputText. Its
 * popup uses the epassport_poplist_item row layout and opens from the right icon whether or not
 * the field has focus.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.base.R;

public class PrettyUserNameInputText extends UserNameInputText {

    public PrettyUserNameInputText(Context context) {
        super(context);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void showPopupOnFocus() {
        // Drops the focus requirement by delegating to showPopup.
        showPopup();
    }

    @Override
    protected void bindPopup() {
        popupManager.showAtWithLayout(this, items, R.layout.epassport_poplist_item);
    }

    @Override
    protected void showPopup() {
        if (isRightCompoundDrawableVisible() && !isItemsEmpty()) {
            popupManager.showPopup(true);
        }
    }
}
