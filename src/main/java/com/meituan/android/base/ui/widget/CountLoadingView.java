package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

/**
 * Inflates a layout holding a count text and a progress bar into this frame. It switches between
 * the two so that showProgress shows only the bar and showCount shows only the text.
 */
public class CountLoadingView extends FrameLayout {

    private TextView countView;

    private ProgressBar progressBar;

    public CountLoadingView(Context context) {
        super(context);
        initView();
    }

    public CountLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflated with no parent and then added, so the whole layout becomes a single child of
        // this frame.
        View layout = View.inflate(getContext(), R.layout.commonui_count_loading_item, null);
        addView(layout);
        countView = (TextView) layout.findViewById(R.id.loading_item_count);
        progressBar = (ProgressBar) layout.findViewById(R.id.loading_item_progress);
    }

    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        countView.setVisibility(View.GONE);
    }

    public void showCount(){
        progressBar.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);
    }

    /**
     * Text can be set while the progress bar is showing; it appears once showCount is called.
     */
    public void setText(CharSequence text){
        countView.setText(text);
    }

}
