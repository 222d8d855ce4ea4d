package com.sankuai.xm.integration.mediapreviewer.preview.view;

import android.view.View;

/**
 * Hears the touches on a picture being previewed that don't zoom or move it.
 */
public interface ImagePreViewListener {
    boolean onLongClick(View v);

    void onSingleTap();
}
