/*
 * Username field whose dropdown lists stored login history and which can copy a saved password
 * into a linked password TextView. The linked view's id comes from the ep_passwordTextView
 * attribute and is resolved once, on the first global layout, by searching outward from the
 * parent. Autofill is turned on by ep_autoFillPwd or setAutoFillPwd. A password is filled when a
 * history item is clicked and, on that first layout, for whatever account text the field already
 * holds. History is read through EPassportPersistUtil when the popup is built and again each time
 * it opens.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;

import java.util.List;

public class UserNameInputText extends PopWindowInputText {

    /**
     * Read from ep_passwordTextView; the layout-time lookup is skipped when it is -1, the value
     * used when the attribute is missing.
     */
    private int passwordViewId;
    /**
     * Stays null until the first global layout finds the view, so item clicks before then fill
     * nothing.
     */
    private TextView passwordTextView;
    private boolean autoFillPwd;

    /**
     * Overrides the attribute value; it affects later item clicks, and affects the first-layout
     * fill only if called before that layout.
     */
    public void setAutoFillPwd(boolean autoFill) {
        autoFillPwd = autoFill;
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(String item) {
            // Looks up the saved account by the clicked text; with no match, autofill off or no
            // linked view, the password field is left as it is.
            HistoryAccountInfo historyAccount = EPassportPersistUtil.getHistoryAccount(item);
            if (autoFillPwd && null != historyAccount && null != passwordTextView) {
                passwordTextView.setText(historyAccount.getPassword());
            }
        }
    };

    public UserNameInputText(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public UserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public UserNameInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        autoFillPwd = false;

        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserNameInputText);
            passwordViewId = ta.getResourceId(R.styleable.UserNameInputText_ep_passwordTextView, -1);
            autoFillPwd = ta.getBoolean(R.styleable.UserNameInputText_ep_autoFillPwd, false);

            ta.recycle();
        }

        // Deferred to layout because getParent is not yet set while the constructor runs, so the
        // password view cannot be searched for here.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (passwordViewId != -1) {
                    passwordTextView = findTextView(getParent(), passwordViewId);
                }

                //自动填充密码
                if (autoFillPwd) {
                    HistoryAccountInfo historyAccount = EPassportPersistUtil.getHistoryAccount(getText().toString());
                    if (null != historyAccount && null != passwordTextView) {
                        passwordTextView.setText(historyAccount.getPassword());
                    }
                }

                // Removes itself so the lookup and prefill run once; later layouts never
                // re-resolve the password view or refill it.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        addItemClickListener(itemClickListener);
    }

    /***
     * 从父布局开始逐级向上递归查找匹配id的TextView
     */
    private TextView findTextView(ViewParent parent, @IdRes int id) {
        TextView target = null;
        // findViewById searches each ancestor's whole subtree, so a password view that is a
        // sibling of some ancestor is found one level up at a time. A match that is not a TextView
        // ends the search with null, and so does reaching a parent that is not a ViewGroup or is
        // null.
        if (parent instanceof ViewGroup) {
            View findTarget = ((ViewGroup) parent).findViewById(id);
            if (null != findTarget) {
                if (findTarget instanceof TextView) {
                    target = (TextView) findTarget;
                }
            } else {
                target = findTextView(parent.getParent(), id);
            }
        }
        return target;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeItemClickListener(itemClickListener);
    }

    @Override
    protected void initPopup() {
        super.initPopup();

        List<String> loginHistory = EPassportPersistUtil.getLoginHistory();
        boolean hasData = loginHistory != null && !loginHistory.isEmpty();

        // The right-side drawable is shown only when there is at least one history entry.
        setRightCompoundDrawableVisibility(hasData);

        super.initPopup();

        if (hasData) {
            setItems(loginHistory);
        }

        // Prefills the most recent entry, index 0, unless the inherited clearContentFirstTime flag
        // is set.
        if (!clearContentFirstTime && loginHistory != null && loginHistory.size() > 0) {
            setText(loginHistory.get(0));
        }
    }

    @Override
    protected void onPopupOpened() {
        // Reloads history on every open, so accounts saved since the popup was built also appear.
        setItems(EPassportPersistUtil.getLoginHistory());
    }
}
