package com.dianping.imagemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image manager's image view.
 */
public class DPImageView extends ImageView {

    /**
     * How long a downloaded image stays in the disk cache.
     */
    public enum CacheType {
        HALF_MONTH(2);

        private final int value;

        CacheType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public DPImageView(Context context) {
        super(context);
    }

    public DPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
