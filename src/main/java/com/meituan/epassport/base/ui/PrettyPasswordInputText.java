/*
 * Password field variant with "pretty" eye icons that reveals or masks the text through a
 * transformation method instead of changing the input type. The parent constructor already calls
 * the override below, so the field starts masked with PasswordTransformationMethod.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.meituan.epassport.base.R;

public class PrettyPasswordInputText extends PasswordInputText {

    public PrettyPasswordInputText(Context context) {
        super(context);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据当前是否是选择状态来变更EditText的输入类型；若字符不为空，将光标定位到末尾
     *
     * @param checked 是否选择状态，即是否显示输入的密码内容
     */
    @Override
    protected void updateInputType(boolean checked) {
        if (checked) {
            // HideReturnsTransformationMethod displays characters as typed, so checked means
            // visible. The input type, and with it the keyboard, stays unchanged.
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Same flow as the parent's setChecked, only with the open and closed eye icons.
        setToggleDrawable(getResources().getDrawable(checked ? R.drawable.epassport_pretty_open_eye_icon : R.drawable.epassport_pretty_close_eye_icon));
        updateInputType(checked);
    }
}
