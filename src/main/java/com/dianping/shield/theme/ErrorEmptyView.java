/*
 * A vertical, centred container with 16dp padding on each side that inflates the base empty-info
 * layout into itself; each constructor runs the same setup.
 */
package com.dianping.shield.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.util.ViewUtils;
import com.dianping.shield.component.R;

public class ErrorEmptyView extends LinearLayout {

    public ErrorEmptyView(Context context) {
        super(context);
        initView();
    }

    public ErrorEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ErrorEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = ViewUtils.dpToPx(getContext(), 16.0F);
        setPadding(padding, padding, padding, padding);
        // Passing this as the root attaches the inflated views as children of this container.
        inflate(getContext(), R.layout.shielddc_base_info_empty_view, this);
        // Full width, with height wrapping the inflated content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
