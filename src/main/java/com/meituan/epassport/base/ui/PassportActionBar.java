package com.meituan.epassport.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.meituan.epassport.base.R;

/**
 * A ActionBar in passport SDK.
 */
public class PassportActionBar extends Toolbar {
    /**
     * These views come from the inflated layout; the setters below write to them and leave the
     * Toolbar's own title and navigation views unused.
     */
    private TextView leftText;
    private TextView titleText;
    private TextView rightText;
    private View dividerLine;
    /**
     * 是否显示右侧按钮
     */
    protected boolean rightVisible;

    public PassportActionBar(Context context) {
        super(context);
        initViews(context, null);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // inflate() attaches the layout to this Toolbar and returns it, so the lookups below
        // search this view's own children.
        Toolbar root = (Toolbar) inflate(getContext(), R.layout.epassport_toolbar, this);
        leftText = root.findViewById(R.id.toolbar_left);
        titleText = root.findViewById(R.id.toolbar_title);
        rightText = root.findViewById(R.id.toolbar_right);
        dividerLine = root.findViewById(R.id.toolbar_divider_line);
        // Must run after the lookups, since it writes straight into the four views.
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Without attributes (built from code) nothing is styled here: rightVisible stays false,
        // the divider keeps its layout visibility and the texts keep their layout values.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PassportActionBar);
        String titleTextText = typedArray.getString(R.styleable.PassportActionBar_ep_bar_title_text);
        String rightTextText = typedArray.getString(R.styleable.PassportActionBar_ep_bar_right_text);
        // Both sizes end up in sp: setTextSize(float) uses sp, as does the explicit unit for the
        // right text. Default is 15sp.
        float titleSize = typedArray.getFloat(R.styleable.PassportActionBar_ep_bar_title_size, 15);
        float rightSize = typedArray.getFloat(R.styleable.PassportActionBar_ep_bar_right_size, 15);
        // Defaults to false. All right-side setters below do nothing unless this was true in XML.
        rightVisible = typedArray.getBoolean(R.styleable.PassportActionBar_ep_bar_right_visible, false);
        // The divider is shown unless the XML turns it off.
        boolean dividerVisible = typedArray.getBoolean(R.styleable.PassportActionBar_ep_bar_divider_line_visible, true);
        leftText.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        titleText.setText(titleTextText);
        titleText.setTextSize(titleSize);
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        rightText.setText(rightTextText);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightSize);
        rightText.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        dividerLine.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        // Released only after all reads are done; reading after recycle() is not allowed.
        typedArray.recycle();
    }

    /**
     * Sends the title to the layout's title view instead of the Toolbar's built-in title.
     */
    @Override
    public void setTitle(@StringRes int resId) {
        titleText.setText(resId);
    }

    /**
     * Set the title.
     *
     * @param title the title text.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    /**
     * Set the background color of the toolbar.
     *
     * @param resId the background color value.
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setBarBackgroundColor(int resId) {
        // The argument goes to setBackgroundColor unchanged, so it is used as an ARGB color value.
        setBackgroundColor(resId);
        return this;
    }

    /**
     * Set the drawable of the left side.
     *
     * @param left drawable icon which on the left side of toolbar.
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setLeftIcon(Drawable left) {
        leftText.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        return this;
    }

    /**
     * Get title of toolbar.
     *
     * @return The title of toolbar.
     */
    @Override
    @NonNull
    public CharSequence getTitle() {
        // Reads back the layout's title view, matching the setTitle overrides above.
        return titleText.getText();
    }

    /**
     * Set the text of left side.
     *
     * @param text the text beside left icon on the left side of toolbar
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setLeftText(String text) {
        leftText.setText(text);
        return this;
    }

    /**
     * Set the text color of Title.
     *
     * @param color the color of text on the title of the toolbar.
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setTitleColor(int color) {
        titleText.setTextColor(color);
        return this;
    }

    /**
     * Set the OnClickListener of left side(contain text and icon).
     *
     * @param onClickListener the listener of the left side of the toolbar.
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setLeftOnClickListener(OnClickListener onClickListener) {
        if (leftText != null) {
            leftText.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Set the OnClickListener of right side(contain text and icon).
     *
     * @param onClickListener the listener of right text on the right side of the toolbar.
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setRightOnClickListener(OnClickListener onClickListener) {
        // No-op unless rightVisible is true. Only applyAttributes sets it in this class, so a bar
        // created from code ignores these calls.
        if (!rightVisible) {
            return this;
        }
        if (rightText != null) {
            rightText.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Set the text color of right text.
     *
     * @param color text color of right text.
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setRightTextColor(int color) {
        if (!rightVisible) {
            return this;
        }
        rightText.setTextColor(color);
        return this;
    }

    /**
     * Set right text
     *
     * @param text the text of right text.
     * @return the instance of widget, recommended to chain calling.
     */
    public Toolbar setRightText(String text) {
        if (!rightVisible) {
            return this;
        }
        rightText.setText(text);
        return this;
    }
}
