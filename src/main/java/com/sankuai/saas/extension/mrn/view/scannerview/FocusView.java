/*
 * Draws the tap-to-focus marker: a white-tinted square drawable 86 dp wide, centred in a square
 * frame that adds 33 dp on every side. The constructor computes both sizes once and then calls
 * updateFocusView, which sets the frame's own layout params and attaches the image child.
 * FocusViewManager reuses one instance and reads getRectSize when it places the marker.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.video.util.ViewUtils;
import com.sankuai.saas.biz.R;

public class FocusView extends FrameLayout {
    private ImageView focusImageView;
    private Drawable focusDrawable;

    private int rectSize;
    private int layoutSize;

    public FocusView(@NonNull Context context) {
        this(context, null);
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
    }

    private void initSizes() {
        rectSize = ViewUtils.dpToPx(getContext(), 86.0F);
        int rectMargin = ViewUtils.dpToPx(getContext(), 33.0F);
        // With a density of 2, 86 dp is about 172 px and 33 dp about 66 px, so the frame is about
        // 172 + 132 = 304 px on each side.
        layoutSize = rectSize + rectMargin * 2;

        updateFocusView();
    }

    /**
     * Loads the drawable on first use and caches it, so its bounds and tint are set only once.
     */
    private Drawable getFocusRectDrawable() {
        if (focusDrawable == null) {
            focusDrawable = getResources().getDrawable(R.drawable.sass_extension_mrn_camera_focus);
            int size = rectSize;
            focusDrawable.setBounds(0, 0, size, size);
            focusDrawable.setTint(Color.WHITE);
        }
        return focusDrawable;
    }

    public void updateFocusView() {
        setLayoutParams(new LayoutParams(layoutSize, layoutSize));

        if (focusImageView == null) {
            focusImageView = new ImageView(getContext());
            focusImageView.setImageDrawable(getFocusRectDrawable());
        } else {
            // Removing the child first lets updateFocusView run again on the same view; adding a
            // view that already has a parent would throw.
            int index = indexOfChild(focusImageView);
            if (index >= 0) {
                removeView(focusImageView);
            }
        }

        focusImageView.setLayoutParams(new LayoutParams(rectSize, rectSize));
        addView(focusImageView);
    }

    public int getRectSize() {
        return rectSize;
    }
}
