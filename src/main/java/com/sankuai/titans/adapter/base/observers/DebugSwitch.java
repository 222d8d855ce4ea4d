/*
 * Horizontal row of a title label and an image-based toggle, inflated from a layout. A click on
 * the image flips the checked flag, swaps the image background between the on and off drawables,
 * then notifies the listener with the new value. setChecked changes state and appearance without
 * notifying, so callers can restore a saved state silently.
 */
package com.sankuai.titans.adapter.base.observers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.titans.adapter.base.R;

public class DebugSwitch extends LinearLayout {

    private TextView titleView;
    private ImageView switchImage;
    /**
     * Starts false, which matches the off drawable set in initView.
     */
    private boolean checked;
    private OnSwitchListener switchListener;

    public interface OnSwitchListener {
        void onSwitchChanged(boolean on);
    }

    public DebugSwitch(Context context) {
        this(context, null);
    }

    public DebugSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        View view = LayoutInflater.from(context).inflate(R.layout.titans_view_debug_switch, this, true);
        titleView = view.findViewById(R.id.txt_title);
        switchImage = view.findViewById(R.id.img_switch);
        switchImage.setBackgroundResource(R.drawable.titans_bg_switch_off);
        switchImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State flips before the callback, so the listener receives the value now shown.
                checked = !checked;
                refreshBackground();
                if (switchListener != null) {
                    switchListener.onSwitchChanged(checked);
                }
            }
        });

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Unlike a user click, this does not call the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshBackground();
    }

    public void setSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
    }

    private void refreshBackground() {
        switchImage.setBackgroundResource(checked ? R.drawable.titans_bg_switch_on : R.drawable.titans_bg_switch_off);
    }
}
