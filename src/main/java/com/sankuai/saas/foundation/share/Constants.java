/*
 * Holds the maximum byte size, 500 × 1024 = 512,000, for a mini program share image.
 */
package com.sankuai.saas.foundation.share;

public class Constants {
    /**
     * 分享小程序到企微，图片的最大size
     */
    public static final int MAX_SHARE_MINI_PROGRAM_IMG_SIZE = 500 * 1024;
}
