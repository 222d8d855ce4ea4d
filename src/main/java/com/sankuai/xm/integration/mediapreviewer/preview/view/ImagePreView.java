package com.sankuai.xm.integration.mediapreviewer.preview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * The previewer's picture: it fits the screen, pinches and double taps zoom it, and a tap or a
 * long press goes to its listener.
 */
public class ImagePreView extends SubsamplingScaleImageView {
    private static final float DOUBLE_TAP_ZOOM = 2f;

    public ImagePreView(Context context) {
        this(context, null);
    }

    public ImagePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumScaleType(SCALE_TYPE_CENTER_INSIDE);
    }

    public void setMultiTouchListener(ImagePreViewListener listener) {
        setOnClickListener(v -> listener.onSingleTap());
        setOnLongClickListener(listener::onLongClick);
    }

    /**
     * The picture is in: a double tap zooms to twice its fitted size, and no further than four
     * times.
     */
    public void onImageReady() {
        float fitted = getMinScale();
        setDoubleTapZoomScale(fitted * DOUBLE_TAP_ZOOM);
        setMaxScale(Math.max(getMaxScale(), fitted * 4));
    }
}
