/*
 * Password field whose right-hand compound icon toggles between masked and visible input. It
 * exposes this through Checkable, where checked means the password is shown. Every constructor
 * wires the icon click to toggle() and starts masked. setChecked swaps the eye icon and reapplies
 * the input type, so the icon, toggle() and setChecked all end in the same path.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.meituan.epassport.base.R;

public class PasswordInputText extends InputClearText implements Checkable {
    /**
     * 记录当前是否是选择状态
     */
    protected boolean checked;

    public PasswordInputText(Context context) {
        super(context);
        init();
    }

    public PasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnRightCompoundDrawableListen(this::onRightIconClick);
        // This runs inside the constructor, so a subclass override of updateInputType is the one
        // applied here. checked is still false, so input starts masked; the toggle icon is not set
        // here and waits for a setChecked call.
        updateInputType(isChecked());
    }

    /**
     * 根据当前是否是选择状态来变更EditText的输入类型；若字符不为空，将光标定位到末尾
     *
     * @param checked 是否选择状态，即是否显示输入的密码内容
     */
    protected void updateInputType(boolean checked) {
        if (checked) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)) {
            // Puts the cursor after the last character so typing continues at the end after a
            // switch; for "abc" the selection becomes 3. Empty text is skipped.
            Selection.setSelection(editable, editable.length());
        }
    }

    private void onRightIconClick(View v) {
        toggle();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setToggleDrawable(getResources().getDrawable(checked
                ? R.drawable.epassport_account_ic_show_password : R.drawable.epassport_account_ic_hide_password));
        updateInputType(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
