package com.sankuai.meituan.mtplayer.streamlake.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScaleConst {
    /**
     * SOURCE retention means the annotation only guides compile-time checks on int arguments. At
     * runtime the modes are plain ints 1 to 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoScaleMode {
        /**
         * When playing video,
         * the video is scaled with the same ratio to fit inside the surface view.
         */
        int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

        /**
         * When playing video,
         * the video will crop to fill the surface view without changing the ratio.
         */
        int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

        /**
         * When playing video,
         * the video will set height&width align surface view,
         * without keeping the original ratio.
         */
        int VIDEO_SCALING_MODE_NOSCALE_TO_FIT = 3;
    }
}
