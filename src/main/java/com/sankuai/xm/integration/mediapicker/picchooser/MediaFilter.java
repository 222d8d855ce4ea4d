/*
 * Holds the picker's selection limit and media-type settings and checks items against them,
 * showing a toast whenever it refuses one. The MIME setting decides both the screen title and
 * whether the loader merges videos into the lists. A size limit of 0 means no limit, and each
 * check method returns true when the item or count must be refused.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.integration.mediapicker.R;

public class MediaFilter {
    public static final String TAG = "MediaFilter";

    /**
     * Two MIME patterns joined by a semicolon; getTitle and isImageOnly compare the whole string
     * ignoring case, so any other value counts as all media.
     */
    public static final String MIME_ALL = "image/*" + ";" + "video/*";
    public static final String MIME_IMAGE = "image/*";
    public static final String EXTRA_LIMIT = "limit";
    //支持的图片格式
    public static final String EXTRA_MEDIA_TYPE = "support_media_type";
    //普通图片最大尺寸
    public static final String EXTRA_MAX_IMAGE_SIZE = "max_size_normal_image";
    //GIF图最大尺寸
    public static final String EXTRA_MAX_GIF_SIZE = "max_size_gif";
    //视频最大尺寸
    public static final String EXTRA_MAX_VIDEO_SIZE = "max_size_video";

    /**
     * Defaults to images only, nine selectable items and no size limits.
     */
    public String filterMimeType = MIME_IMAGE;
    public String filterMediaType = "";
    public long maxImageSize = 0L;
    public long maxGifSize = 0L;
    public long maxVideoSize = 0L;
    public int maxSelectCount = 9;

    private Context context;

    public MediaFilter(Context context) {
        this.context = context;
    }

    /**
     * null gives an empty title, and an unrecognised value gets the all-media title.
     */
    public String getTitle() {
        if (filterMimeType == null) {
            return "";
        }
        if (filterMimeType.equalsIgnoreCase(MIME_ALL)) {
            return context.getString(R.string.xm_sdk_title_all_media);
        } else if (filterMimeType.equalsIgnoreCase(MIME_IMAGE)) {
            return context.getString(R.string.xm_sdk_image);
        } else {
            return context.getString(R.string.xm_sdk_title_all_media);
        }
    }

    /**
     * Only a case-insensitive match of MIME_IMAGE gives true; null and unknown values let videos
     * in.
     */
    public boolean isImageOnly() {
        if (filterMimeType == null) {
            return false;
        }
        if (filterMimeType.equalsIgnoreCase(MIME_ALL)) {
            return false;
        } else if (filterMimeType.equalsIgnoreCase(MIME_IMAGE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true after a toast when itemCount is above maxSelectCount; e.g. with the default 9,
     * a count of 10 is refused and 9 passes.
     */
    public boolean checkSelectCount(int itemCount) {
        if (maxSelectCount < itemCount) {
            ToastUtils.showText(context, String.format(context.getString(R.string.xm_sdk_media_image_pick_count_prompt), maxSelectCount));
            return true;
        }
        return false;
    }

    /**
     * 过滤不支持格式
     */
    public boolean rejectUnsupportedFormat(MediaGridItem gridItem) {
        // An empty filterMediaType accepts every format.
        if (!TextUtils.isEmpty(filterMediaType) && !ImageUtils.matchesMediaType(filterMediaType, gridItem.uri)) {
            ToastUtils.show(context.getApplicationContext(), R.string.xm_sdk_media_emotion_format_unsupported);
            return true;
        }
        return false;
    }

    /**
     * 过滤太大图片
     */
    public boolean rejectTooLarge(MediaGridItem gridItem) {
        // GIFs are checked only against maxGifSize; dateModified holds the size the loader read
        // with FileUtils.getFileSize, and a size equal to the limit is already refused.
        if (ImageUtils.isGif(gridItem.uri)) {
            // GIF图
            if (maxGifSize != 0 && maxGifSize <= gridItem.dateModified) {
                ToastUtils.show(context.getApplicationContext(), R.string.xm_sdk_media_emotion_too_large);
                return true;
            }
        } else {
            // 常规图片
            if (ImageUtils.matchesMediaType(filterMediaType, gridItem.uri)) {
                // Other images are size-checked only when they match filterMediaType; e.g. with
                // maxImageSize 1000, a size of 1000 is refused and 999 passes.
                if (maxImageSize != 0 && maxImageSize <= gridItem.dateModified) {
                    ToastUtils.show(context.getApplicationContext(), R.string.xm_sdk_media_emotion_too_large);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaFilter{" +
                "filterMimeType='" + filterMimeType + '\'' +
                ", filterMediaType='" + filterMediaType + '\'' +
                ", maxImageSize=" + maxImageSize +
                ", maxGifSize=" + maxGifSize +
                ", maxVideSize=" + maxVideoSize +
                ", maxSelectSize=" + maxSelectCount +
                '}';
    }
}
