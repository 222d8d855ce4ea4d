/*
 * Shows a legal person's name as a fixed first character, an editable middle and, for names longer
 * than two characters, a fixed last character, so the user types only the hidden middle part.
 * setName lays out these parts from a known full name and sizes the edit box to the number of
 * hidden characters. getName joins the fixed parts and the typed text back into one string.
 */
package com.meituan.epassport.manage.customerv2.weight;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;

/**
 * 法人；专用名字组件
 */

public class LegalPersonNameView extends FrameLayout {

    private TextView surnameView;
    private TextView lastNameView;
    private EditText nameEditText;

    public LegalPersonNameView(Context context) {
        this(context, null);
    }

    public LegalPersonNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LegalPersonNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.epassport_legal_person_name_view_layout, this, true);
        surnameView = view.findViewById(R.id.person_surname_tv);
        lastNameView = view.findViewById(R.id.person_last_name_tv);
        nameEditText = view.findViewById(R.id.person_name_et);

    }

    /**
     * 返回名字
     *
     * @return 名字
     */
    public String getName() {
        // Uses the trimmed input. When it is empty the result is an empty string without the fixed
        // parts; otherwise a fixed first X, typed Y and fixed last Z give XYZ.
        String name = nameEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            return surnameView.getText() + name + lastNameView.getText();
        } else {
            return "";
        }
    }

    /**
     * 简单处理名字，太长只显示一部分，姓氏和末位一个字显示
     *
     * @param name 名字
     */
    public void setName(String name) {
        // A null or empty name changes nothing.
        if (!TextUtils.isEmpty(name)) {
            // A one-character name only shows a toast with its length, 1, and leaves every view
            // unchanged.
            if (name.length() < 2) {
                ToastUtil.showToast(getContext(), name.length() + "");
                return;
            }
            int editLength = 0;
            surnameView.setText(String.valueOf(name.charAt(0)));
            // For two characters the last-name view is hidden and one character is left to type.
            // For a length n above two, the first and last characters are fixed and n - 2 are left
            // to type, so five characters leave three.
            if (name.length() == 2) {
                lastNameView.setText("");
                lastNameView.setVisibility(View.GONE);
                editLength = name.length() - 1;
            } else {
                lastNameView.setText(String.valueOf(name.charAt(name.length() - 1)));
                editLength = name.length() - 2;
                lastNameView.setVisibility(View.VISIBLE);
            }
            // Below five hidden characters the box is 30dp per character and input is capped at
            // that count, so three gives 90dp and a limit of 3. At five or more the box is a fixed
            // 150dp and no new length filter is applied.
            if (editLength < 5) {
                nameEditText.setWidth(DensityUtil.dp2px(getContext(), editLength * 30));
                nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editLength)});
            } else {
                nameEditText.setWidth(DensityUtil.dp2px(getContext(), 150));
            }
            surnameView.setVisibility(View.VISIBLE);
            nameEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exposes the inner EditText directly, for example so callers can attach listeners; getName
     * reads from this same view.
     */
    public EditText getEditText() {
        return nameEditText;
    }
}
