/*
 * Builds a vertical pair of text buttons, "+" above "-", whose clicks call the zoom listener's
 * zoomIn or zoomOut. A click does nothing when no listener is set. The listener is read when the
 * click happens, so it can be set or replaced at any time after construction. Turning the control
 * on or off does the same to both buttons.
 */
package com.sankuai.meituan.mapsdk.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The map's zoom buttons: "+" zooms in, "-" zooms out, through the listener; both are off while the
 * control is disabled.
 */
public class ZoomControlView extends LinearLayout {
    public final TextView zoomInButton;
    public final TextView zoomOutButton;
    public OnZoomListener listener;

    public ZoomControlView(Context context) {
        this(context, null);
    }

    public ZoomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the order of addView below sets which button is on top.
        setOrientation(VERTICAL);
        zoomInButton = button(context, "+");
        zoomOutButton = button(context, "-");
        zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the listener is called; the map is not zoomed here.
                if (listener != null) listener.zoomIn();
            }
        });
        zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.zoomOut();
            }
        });
        addView(zoomInButton);
        addView(zoomOutButton);
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The buttons are TextViews with their own enabled state, so each one has to be set as
        // well as the layout.
        super.setEnabled(enabled);
        zoomInButton.setEnabled(enabled);
        zoomOutButton.setEnabled(enabled);
    }

    public interface OnZoomListener {
        void zoomIn();

        void zoomOut();
    }
}
