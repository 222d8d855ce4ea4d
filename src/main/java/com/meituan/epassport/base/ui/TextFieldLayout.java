/*
 * Vertical form container that, once inflated, enables its submit Button only when every visible
 * EditText holds text. onFinishInflate collects EditTexts up to three levels below this layout and
 * takes the Button from its direct children. It then disables that Button and gives each EditText
 * a watcher that recounts all collected fields on every edit. Without a Button no watchers are
 * added, and fields added after inflation are not tracked.
 */
package com.meituan.epassport.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.meituan.epassport.base.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TextFieldLayout extends LinearLayout {
    /**
     * Depth 1 covers this layout's own children. An EditText nested inside three ViewGroups below
     * this layout sits at level 4 and is not collected.
     */
    private static final int MAX_DEPTH = 3;
    private List<EditText> editTexts = new ArrayList<EditText>();
    private Button submitButton;

    public TextFieldLayout(Context context) {
        super(context);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextFieldLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 从布局中找到所有的EditText，方便统计输入状态
     *
     * @param viewGroup    要查找的布局
     * @param currentDepth 当前的层级深度
     */
    private void collectEditTexts(ViewGroup viewGroup, int currentDepth) {
        if (currentDepth > MAX_DEPTH) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EditText) {
                editTexts.add((EditText) child);
            }
            if (child instanceof ViewGroup) {
                collectEditTexts((ViewGroup) child, currentDepth + 1);
            }
        }
    }

    /**
     * 从根布局中找到Button，用于控制可点击状态
     *
     * @param viewGroup 要查找的布局
     */
    private void findButton(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Button) {
                // Only direct children are checked, and when several of them are Buttons the last
                // one wins.
                submitButton = (Button) child;
            }
        }
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        collectEditTexts(this, 1);
        findButton(this);
        if (submitButton != null) {
            setupWatchers();
        }
    }

    private void setupWatchers() {
        // The button stays disabled until a text change shows that all visible fields are filled;
        // if no EditText was found, it stays disabled for good.
        submitButton.setEnabled(false);
        if (editTexts.isEmpty()) {
            return;
        }
        for (final EditText editText : editTexts) {
            // Every watcher shares the same list, so an edit in any one field re-evaluates all of
            // them.
            editText.addTextChangedListener(new InnerTextWatcher(editTexts));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
        // Runs after initLayout so that submitButton has already been looked up.
        applySubmitStyle();
    }

    private void applySubmitStyle() {
        ViewUtils.setThemeBackground(submitButton);
    }

    public boolean canSubmit() {
        return true;
    }

    private class InnerTextWatcher implements TextWatcher {
        private List<EditText> editTexts;

        InnerTextWatcher(List<EditText> editTexts) {
            this.editTexts = editTexts;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editTexts == null || editTexts.isEmpty()) {
                return;
            }

            List<EditText> shownEditText = new ArrayList<>();
            for (EditText editText : editTexts) {
                // Hidden fields are left out, so a field that is not shown does not block
                // submission.
                if (editText.isShown()) {
                    shownEditText.add(editText);
                }
            }

            int cnt = 0;
            for (EditText editText : shownEditText) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    cnt++;
                }
            }
            // With two visible fields, both filled gives cnt 2 and enables the button, while one
            // filled gives 1 < 2 and disables it. With no visible fields, cnt and size are both 0,
            // so neither branch runs and the button keeps its state.
            if (submitButton != null && cnt != 0 && cnt == shownEditText.size()) {
                submitButton.setEnabled(true);
            }
            if (submitButton != null && cnt < shownEditText.size()) {
                submitButton.setEnabled(false);
            }
        }
    }
}
