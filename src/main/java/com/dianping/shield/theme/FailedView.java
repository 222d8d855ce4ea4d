/*
 * A horizontal, centred row that shows the loading-error text in light gray at the 14 text size,
 * with the loading icon to its left. The row is at least as tall as the theme's preferred list
 * item height. Each constructor runs the same setup.
 */
package com.dianping.shield.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.util.ViewUtils;
import com.dianping.shield.component.R;

public class FailedView extends LinearLayout {


    public FailedView(Context context) {
        super(context);
        initView();
    }

    public FailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FailedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);

        TypedValue tv = new TypedValue();
        // Passing true makes resolveAttribute follow references, and getDimension turns the
        // resolved dimension into pixels using the display metrics.
        getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
        setMinimumHeight((int) tv.getDimension(getContext().getResources().getDisplayMetrics()));

        TextView errorLoadingView = new TextView(getContext());
        errorLoadingView.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 8.0F));
        errorLoadingView.setGravity(Gravity.CENTER);
        errorLoadingView.setText(getContext().getResources().getText(R.string.shielddc_base_loading_error_view));
        errorLoadingView.setTextColor(getContext().getResources().getColor(R.color.shielddc_light_gray));
        // getDimensionPixelSize already returns pixels, so the size is set in px units and is not
        // scaled a second time.
        errorLoadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shielddc_text_size_14));
        errorLoadingView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Drawable drawable = getResources().getDrawable(R.drawable.shieldc_icon_loading_view);
        // setCompoundDrawables draws with the bounds already on the drawable, so the bounds are
        // set to its intrinsic size first for the icon to show at that size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        errorLoadingView.setCompoundDrawables(drawable, null, null, null);
        addView(errorLoadingView);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
    }

}
