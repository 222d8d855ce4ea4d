/*
 * EditText styled from the shared UI configuration. It is constructed under the configured theme,
 * gets the default background drawable when Utils.needDefaultBackground says so and no custom
 * theme is active, and resolves a cursor colour from the configuration or from styled attributes.
 * When attached, it applies that colour and reports each focus gain through StatisticsModel. All
 * ICollection methods delegate to one private ICollectionImpl, which holds the statistics fields
 * for this view.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

public class BaseEditText extends AppCompatEditText implements StatisticsModel.ICollection {

    /**
     * Per-view store for the statistics fields; every ICollection override forwards here and
     * returns its result.
     */
    private StatisticsModel.ICollectionImpl collectionImpl = new StatisticsModel.ICollectionImpl();

    /**
     * -1 means no colour has been resolved; loadCursorColor and onAttachedToWindow both test for
     * it.
     */
    private int cursorColor = -1;

    public BaseEditText(Context context) {
        this(context, null);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        // 调用AppCompatEditText之前，使用ContextThemeWrapper通过代码给BaseEditText设置Theme。
        super(new ContextThemeWrapper(context, UIConfigEntrance.getInstance().getThemeResId()), attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Utils.needDefaultBackground(context, attrs)) {
            applyBackground();
        }
        // Runs in the constructor, so cursorColor is fixed before the first attach.
        loadCursorColor(context, attrs, defStyleAttr);
    }

    private void applyBackground() {
        if (!UIConfigEntrance.getInstance().isCustomTheme()) {
            setBackgroundResource(R.drawable.yoda_edittext_background);
        }
    }

    private void loadCursorColor(Context context, AttributeSet attrs, int defStyleAttr) {
        // The configured colour wins; only a -1 from the configuration falls back to the YodaBase
        // attributes, then the default style, then the default cursor colour resource.
        cursorColor = UIConfigEntrance.getInstance().getCursorColor();
        if (cursorColor == -1) {
            SafeTypedArray typedArray =
                    SafeTypedArray.obtain(context, attrs, R.styleable.YodaBase, defStyleAttr,
                            R.style.YodaBase_TextInputView);
            cursorColor = typedArray.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColor(R.color.yoda_default_cursor_color));
            // Recycled right after the single read, since the array is not used again.
            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplied on every attach, so a view that is detached and reattached keeps its cursor
        // colour.
        if (cursorColor != -1) {
            ViewUtil.setCursorColor(this, cursorColor);
        }
        // Installed on every attach, so it replaces any focus listener a caller set before the
        // view was attached.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only focus gains are reported; losing focus records nothing.
                    StatisticsModel.from(BaseEditText.this).onFocus();
                }
            }
        });
    }

    @Override
    public StatisticsModel.ICollection setRequestCode(String requestCode) {
        return collectionImpl.setRequestCode(requestCode);
    }

    @Override
    public String getBid() {
        return collectionImpl.getBid();
    }

    @Override
    public StatisticsModel.ICollection setConfirmType(int confirmType) {
        return collectionImpl.setConfirmType(confirmType);
    }

    @Override
    public int getConfirmType() {
        return collectionImpl.getConfirmType();
    }

    @Override
    public StatisticsModel.ICollection setPageCid(String pageCid) {
        return collectionImpl.setPageCid(pageCid);
    }

    @Override
    public String getRequestCode() {
        return collectionImpl.getRequestCode();
    }

    @Override
    public StatisticsModel.ICollection setPageDuration(long pageDuration) {
        return collectionImpl.setPageDuration(pageDuration);
    }

    @Override
    public long getPageDuration() {
        return collectionImpl.getPageDuration();
    }

    @Override
    public StatisticsModel.ICollection setAction(String action) {
        return collectionImpl.setAction(action);
    }

    @Override
    public String getAction() {
        return collectionImpl.getAction();
    }

    @Override
    public StatisticsModel.ICollection setBid(String bid) {
        return collectionImpl.setBid(bid);
    }

    @Override
    public String getPageCid() {
        return collectionImpl.getPageCid();
    }

    @Override
    public StatisticsModel.ICollection setPageInfoKey(String pageInfoKey) {
        return collectionImpl.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        return collectionImpl.getPageInfoKey();
    }
}
