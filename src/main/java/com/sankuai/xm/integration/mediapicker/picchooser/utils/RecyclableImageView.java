/*
 * ImageView that clears its drawable whenever it leaves the window, so detached views in scrolling
 * lists stop holding their images.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RecyclableImageView extends AppCompatImageView {

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view reattached later stays blank until its image is set again.
        setImageDrawable(null);
    }

}
