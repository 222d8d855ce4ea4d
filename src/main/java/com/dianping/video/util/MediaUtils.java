package com.dianping.video.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Facts about media files (size, rotation, duration, existence), for plain paths and content URIs.
 */
public class MediaUtils {

    /** Duration (ms) and display-independent frame size of a media file; 0 when unknown. */
    public static class MediaMetaInfo {
        private final int duration;
        private final int width;
        private final int height;
        private final int rotation;

        public MediaMetaInfo(int duration, int width, int height, int rotation) {
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        public int getDuration() {
            return duration;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getRotation() {
            return rotation;
        }
    }

    private MediaUtils() {
    }

    private static void setDataSource(MediaMetadataRetriever retriever, Context context, String path) {
        if (URLUtil.isContentUrl(path) && context != null) {
            retriever.setDataSource(context, Uri.parse(path));
        } else {
            retriever.setDataSource(path);
        }
    }

    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static MediaMetaInfo getMediaMetaInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, context, path);
            return new MediaMetaInfo(
                    parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
        } catch (Exception e) {
            UnifyCodeLog.logError("getMediaMetaInfo", CommonUtil.stackTraceToString(e));
            return new MediaMetaInfo(0, 0, 0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Duration in ms, 0 when it cannot be read. */
    public static long getMediaDuration(Context context, String path) {
        return getMediaMetaInfo(context, path).getDuration();
    }

    /** {width, height} of the video frames as stored (before rotation). */
    public static int[] getVideoSize(Context context, String path) {
        MediaMetaInfo info = getMediaMetaInfo(context, path);
        return new int[]{info.getWidth(), info.getHeight()};
    }

    /** {width, height} from a track format, preferring the crop rectangle when the format has one. */
    public static int[] getVideoSize(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
            width = format.getInteger("crop-right") + 1 - format.getInteger("crop-left");
        }
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            height = format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top");
        }
        return new int[]{width, height};
    }

    /** Rotation in degrees (0, 90, 180 or 270) the video asks to be shown with. */
    public static int getVideoRotation(Context context, String path) {
        return getMediaMetaInfo(context, path).getRotation();
    }

    /**
     * Whether the file can be read: a content URI must open through the resolver, a plain path
     * must be an existing file. The privacy token names the caller to privacy-checked APIs.
     */
    public static boolean isFileExist(String path, Context context, String privacyToken) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (URLUtil.isContentUrl(path)) {
            if (context == null) {
                return false;
            }
            try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r")) {
                return descriptor != null;
            } catch (Exception e) {
                return false;
            }
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /** Whether the path holds a decodable image no larger than maxWidth x maxHeight. */
    public static boolean isImageSupported(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        return options.outWidth <= maxWidth && options.outHeight <= maxHeight;
    }
}
